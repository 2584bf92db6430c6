/*
 * Builds a download list row showing a song title, the singer, a progress bar scaled 0 to 1000 and
 * a status label, and removes the task when its action button is pressed. bind records the row's
 * task id from the adapter. onResult, the ResultCallback entry point, ignores every report whose
 * task id differs, so reports for other tasks leave this row untouched. Each matching report also
 * rechecks the skin colors and rebuilds the progress drawables only when a color changed. The
 * action click goes through Tool_MonkeyClick with this holder as the ItemClickListener, and
 * onItemAction deletes the task from the adapter and from DownloadManagerHelper.
 */
package com.melnolin.holder;

import com.melnolin.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnolin.adapter.DownloadListAdapter;
import com.melnolin.dl.DownloadManagerHelper;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.DrawableUtil;

public class DownloadHolder implements View.OnClickListener, ItemClickListener, ResultCallback {
    
    private static final String TAG = DownloadHolder.class.getSimpleName();
    
    private View rootView = null;
    private View actionView = null;
    private TextView titleView = null;
    private TextView descriptionView = null;
    private TextView statusView = null;
    private ProgressBar progressBar = null;
    
    private int position;
    
    private int progressColor = 0;
    private int progressBackgroundColor = 0;
    private Context context = null;
    private DownloadListAdapter adapter = null;
    
    /**
     * The id stays -1 until bind stores a real one, so onResult skips reports until then, except a
     * report that itself carries -1.
     */
    private int taskId = -1;
    /**
     * Progress and status are only written when the current time has reached lastUpdateTime plus
     * this many milliseconds.
     */
    private int updateIntervalMs = 500;
    private long lastUpdateTime = 0;
    public DownloadHolder(Context context, DownloadListAdapter adapter){
        this.context = context;
        this.adapter = adapter;
    }
    
    public void createView(){
        rootView = View.inflate(context, R.layout.holder_download, null);
        rootView.setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
        
        actionView = rootView.findViewById(R.id.download_item_action);
        actionView.setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_dealbar"));
        actionView.setOnClickListener(this);
        
        titleView = (TextView)rootView.findViewById(R.id.download_item_title);
        titleView.setTextColor(SkinResources.getColor(context, "common_general_text_color"));    
        titleView.setTextSize(16.0F);
        
        descriptionView = (TextView)rootView.findViewById(R.id.download_item_description);
        descriptionView.setTextColor(SkinResources.getColor(context, "common_description_text_color"));      
        descriptionView.setTextSize(14.0F);
        
        progressBar = (ProgressBar)rootView.findViewById(R.id.download_item_progress);
        // The maximum is 1000 rather than 100, and onResult scales percentages by ten to fit.
        progressBar.setMax(1000);
        progressBar.setProgress(0);
        progressBar.setIndeterminate(false);        
        progressColor = SkinResources.getColor(context, "common_lightblue_text_color");
        Drawable progressDrawable = DrawableUtil.createClipRectDrawable(progressColor);
        // An alpha of 127 out of 255 draws the progress fill at about half opacity.
        progressDrawable.setAlpha(127);
        progressBar.setProgressDrawable(progressDrawable);
        progressBackgroundColor = SkinResources.getColor(context, "progress_download_background_color");
        progressBar.setBackgroundDrawable(DrawableUtil.createRectDrawable(progressBackgroundColor));
        
        statusView = (TextView)rootView.findViewById(R.id.download_item_status);   
        statusView.setTextColor(SkinResources.getColor(context, "common_general_text_color"));    
        statusView.setTextSize(16.0F);
    }
    
    public void onShow(){
        
    }
    
    public void onHide(){
       
    }
    
    public void bind(int position){
        // The skin background and colors are reapplied on every bind, so a reused row follows a
        // skin that changed since createView.
        rootView.setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
        titleView.setTextColor(SkinResources.getColor(context, "common_general_text_color"));    
        descriptionView.setTextColor(SkinResources.getColor(context, "common_description_text_color"));      
        
        this.position = position;
        titleView.setText("" + adapter.getVisibleView(position));
        descriptionView.setText("" + adapter.getSingerName(position));
        taskId = adapter.getTaskId(position);
    }

    @Override
    public void onResult(int progress, int status, int taskId) {
        if(taskId == this.taskId){
            // The color comparison runs on every matching report, including ones that the time
            // check below then skips.
            int currentColor = SkinResources.getColor(context, "common_lightblue_text_color");
            if(progressColor != currentColor){
                progressColor = currentColor;
                Drawable progressDrawable = DrawableUtil.createClipRectDrawable(progressColor);
                progressDrawable.setAlpha(127);
                progressBar.setProgressDrawable(progressDrawable);
            }
            int currentBackgroundColor = SkinResources.getColor(context, "progress_download_background_color");
            if(progressBackgroundColor != currentBackgroundColor){
                progressBackgroundColor = currentBackgroundColor;
                progressBar.setBackgroundDrawable(DrawableUtil.createRectDrawable(progressBackgroundColor));
            }
            if(System.currentTimeMillis() >= (lastUpdateTime + updateIntervalMs)){
                if(progressBar != null){
                    // A percentage becomes tenths of the 1000 scale: progress 45 gives 45 * 1000 /
                    // 100 = 450, and 100 gives the full 1000.
                    progressBar.setProgress(progress * 1000 / 100);
                }
                if(statusView != null){
                    // 3 = paused, 4 = failed, 1 = waiting
                    if(status == 3){
                        statusView.setTextColor(SkinResources.getColor(context, "common_description_text_color")); 
                        statusView.setText("已暂停");
                    }else if(status == 4){
                        // The failure text uses fixed opaque red, 0xffff0000, instead of a skin
                        // color, so it looks the same under every skin.
                        statusView.setTextColor(0xffff0000); 
                        statusView.setText("下载失败");
                    }else if(status == 1){
                        statusView.setTextColor(SkinResources.getColor(context, "common_description_text_color")); 
                        statusView.setText("等待中");
                    }else{
                        // Any other status code shows the percentage in the normal text color, for
                        // example "45%".
                        statusView.setTextColor(SkinResources.getColor(context, "common_general_text_color")); 
                        statusView.setText(progress + "%");
                    }
                }
            }
        }
    }
    
    public View getRootView(){
        return rootView;
    }

	@Override
	public void onItemAction(int aid, String tag, String property, AdapterView<?> parent,
			View view, int position) {
		LogUtil.error(TAG, "" + view.getId());
		if(view.getId() == R.id.download_item_action){          
        	// The task id is read before removeTask, and that saved id is what
        	// DownloadManagerHelper.deleteTask receives. A -1 id means there is nothing to delete,
        	// and the click does nothing.
        	int taskid = adapter.getTaskId(position); 
            if(taskid != -1){
            	adapter.removeTask(position);
                DownloadManagerHelper.deleteTask(taskid);
            }
        } 
	}

	@Override
	public void onClick(View v) {
		Tool_MonkeyClick.getInstance().onClick(0, null,
				null, null, v, position, this);
		
	}
}
