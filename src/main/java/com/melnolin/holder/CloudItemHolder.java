/*
 * Builds a list row for a cloud folder, showing its name and song count from a FolderAdapter, with
 * a skinned background and a cover backdrop. createView inflates the layout and looks up the
 * views, and it must run before bind. bind stores the position and fills the two text fields.
 * onItemAction has an empty body, so a click forwarded through onClick to Tool_MonkeyClick changes
 * nothing in this row.
 */
package com.melnolin.holder;

import com.melnolin.R;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnolin.adapter.FolderAdapter;
import com.melnolin.framework.bcache.BCacheImageView;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.skin.SkinResources;

public class CloudItemHolder implements View.OnClickListener, ItemClickListener {
	
    String TAG = CloudItemHolder.class.getSimpleName();
    private View rootView = null;
    TextView subtitleView = null;
    private TextView titleView;
    BCacheImageView coverView = null;
    private Context context;
    FolderAdapter adapter;
    
    
    public CloudItemHolder(Context context, FolderAdapter adapter){
        this.context = context;
        this.adapter = adapter;
    }

    public View getRootView(){
    	return rootView;
    }
    
    public void bind(int position){
        this.position = position;       
        // The name gets an empty-string prefix, so a null name shows as "null". The count label is
        // passed to setText exactly as the adapter returns it.
        titleView.setText("" + adapter.getFolderName(position));
        subtitleView.setText(adapter.getSongCountLabel(position));

    }
    

    @Override
    public void onItemAction(int aid, String tag, String property, AdapterView<?> parent,
            View view, int position) {
    }

    public void createView(){
        rootView = View.inflate(context, R.layout.holder_cloud_item, null);
        rootView.setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
        // The cover backdrop comes from getDrawableFromSkin, while the row background uses
        // getDrawable.
        rootView.findViewById(R.id.imgImageTextBg).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context, "common_default_clould"));
        
        coverView = (BCacheImageView)rootView.findViewById(R.id.imgImageTextCover);
        titleView = (TextView)rootView.findViewById(R.id.textImageTextTitle);
        subtitleView = (TextView)rootView.findViewById(R.id.textImageTextSubTitle);
    }
    private int position;
    
    @Override
	public void onClick(View v) {
		Tool_MonkeyClick.getInstance().onClick(0, null,
				null, null, v, position, this);		
	}

}
