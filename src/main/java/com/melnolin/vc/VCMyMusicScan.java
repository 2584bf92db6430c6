/*
 * Runs a local music scan behind a sliding panel, either over the whole library or over a list of
 * folders delivered by a UI event. startScan shows the panel and attaches a slide-up animation.
 * When that animation ends, showListener starts a background thread that calls LocalSongManager
 * with this view as the ScanListener. Progress callbacks are posted to the main thread to update
 * the bar, and at 100 the panel is hidden and a navigation message is posted. The ready flag is
 * shared between the threads: it is false while a scan runs and true once hideScanPanel is called,
 * and isCancelled reports it to the scanner.
 */
package com.melnolin.vc;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.FVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.local.LocalSongManager;
import com.melnolin.local.ScanListener;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;

import java.util.ArrayList;

public class VCMyMusicScan extends FVCBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ItemClickListener,
													  ScanListener{

	public static final String TAG = VCMyMusicScan.class.getSimpleName();
	
	/*****************************************************
	 * 界面
	 *****************************************************/
	// 扫描面板
	RelativeLayout scanPanel = null;
	// 动画容器
	FrameLayout scanContainer = null;
	/**
	 * Replaced by a new thread each time the show animation ends; the reference is not used to
	 * stop or join it.
	 */
	Thread scanThread = null;
	// 进度条
	ProgressBar progressBar = null;
	// 进度文本
	TextView progressText = null;
	LinearLayout progressLayout = null;
	
	// 扫描类型：0 全部扫描，1 按目录扫描
	int scanMode = 0;
	
	// 用户所选择的目录列表
	ArrayList<String> selectedPaths = null;
	
	
	
	// 是否按时长过滤歌曲
	CheckBox timeFilterCheck = null;


	public VCMyMusicScan(Context context){
		super(context);
	}

	// 能否取消扫描
	@Override
	public boolean isCancelled(){
		// Returns ready, which is true before the first scan and again from the moment
		// hideScanPanel runs. A scanner polling this therefore sees a cancel as soon as the panel
		// starts to hide.
		return ready;
	}
	
	// 扫描过程中的进度回调
	@Override
	public void onProgress(final int progress){
		// The scan runs on scanThread, and views may only be changed on the main thread, so the
		// update is posted there. For example, progress 42 sets the bar to 42 and the text to
		// "42％".
		MainThreadPoster.getInstance().post(new Runnable(){

			@Override
			public void run() {
				progressBar.setProgress(progress);
				progressText.setText(progress + "％");
				// Only an exact 100 finishes the run. It shows a completion toast, hides the
				// progress row, sends a message back to the main panel and slides the scan panel
				// down.
				if(progress == 100){
					Tool_Dialog.getInstance().showToast("扫描完成");
					progressLayout.setVisibility(View.INVISIBLE);
					SlidingMenuHelper.postUiMessage(2, -1, null, null, "listen", R.id.id_main_panel);
					hideScanPanel();
				}
			}
			
		});
	}
	
	@Override
	public void onClick(View v){
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}
	
	@Override
	public void onItemAction(int tag, String pageId, String param, AdapterView<?> arg0, View view, int index){
		int vId = view.getId();
		// Back posts a message to the main panel and calls hideScanPanel, which also sets ready so
		// that a running scan is told to cancel.
		if(vId == R.id.localMusicScanBack){
			SlidingMenuHelper.postUiMessage(2, -1, null, null, "listen", R.id.id_main_panel);
			hideScanPanel();
			Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.cm_show_down);
			ani.setAnimationListener(hideListener);
			scanContainer.startAnimation(ani);
		}else if(vId == R.id.localMusicScanTabSchedule){
			// The schedule tab always scans the whole library.
			scanMode = 0;
			startScan();
		}else if(vId == R.id.localMusicScanManual){
			// Opens the folder-selection screen; the paths for a folder scan arrive through event
			// code 14.
			SlidingMenuHelper.postUiMessage(1, R.id.VCMyMusicScanFolder, null, null, "listen", R.id.id_main_panel);
		}else if(vId == R.id.localMusicScanOffline){
			hideScanPanel();
		}else if(vId == R.id.localMusicScanTabScheduleCancel){
			hideScanPanel();
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton check, boolean stat){
		if(timeFilterCheck == check){
			// The time-filter choice is stored under IS_TIMEFILTER and restored on event code 8.
			PrefsStore.getInstance().putBoolean("IS_TIMEFILTER", stat);
		}
	}
	
	@Override
	public void onEvent(UIEvent event){
		switch (event.type){
			case R.id.vc_scan:
				switch(event.code){
					case 8:
						// Restores the saved setting, defaulting to false when absent. setChecked
						// also fires onCheckedChanged, which writes the same value back.
						timeFilterCheck.setChecked(PrefsStore.getInstance().getBooleanOr("IS_TIMEFILTER", false));
						break;
					case 9:
						SlidingMenuHelper.openMenu();
						break;
					case 13:
						SlidingMenuHelper.closeMenu();
						break;
					case 14:
						// A null payload changes neither mode nor paths and starts nothing.
						// Otherwise the old list is cleared before the new one is taken from
						// event.data.
						if(event.data != null){
							if(selectedPaths != null){
								selectedPaths.clear();
								selectedPaths = null;
							}
							selectedPaths = (ArrayList<String>)event.data;
							// 开始扫描
							scanMode = 1;
							startScan();
						}
						break;
				}
				break;
		}
	}
	
	
	Animation.AnimationListener showListener = new Animation.AnimationListener(){

		@Override
		public void onAnimationEnd(Animation anim) {
			// Clearing ready here makes isCancelled report false while the thread below runs.
			ready = false;
			scanThread = new Thread(new Runnable(){

				@Override
				public void run(){
					switch (scanMode) {
						case 0:
							LocalSongManager.refreshLocalLibrary(context, VCMyMusicScan.this);
							break;
						case 1:
							// With a null or empty path list the thread returns at once. No
							// progress arrives, so the panel stays up until Back or cancel hides
							// it.
							if(selectedPaths != null && selectedPaths.size() > 0){
								// 开始扫描
								LocalSongManager.scanFolders(context, VCMyMusicScan.this, selectedPaths);
							}
							break;
						default:
							break;
					}
				}
				
			});
			
			scanThread.start();
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationStart(Animation arg0) {
			// Resets the progress row to 0 as the panel slides in, so a second scan does not start
			// from the previous value.
			progressLayout.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			progressText.setText("0％");
		}
		
	};
	
	Animation.AnimationListener hideListener = new Animation.AnimationListener(){

		@Override
		public void onAnimationEnd(Animation arg0) {
			// The panel is made invisible only after the slide-down finishes, so the animation
			// stays visible.
			scanPanel.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
			
		}

		@Override
		public void onAnimationStart(Animation arg0) {
			
		}
		
	};
	
	/**
	 * Starts true, so isCancelled reports true before any scan has begun.
	 */
	boolean ready = true;
	
	/**
	 * Makes the panel visible and attaches the slide-up animation. The scan itself starts only in
	 * showListener when that animation ends.
	 */
	public void startScan(){
		scanPanel.setVisibility(View.VISIBLE);
		Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.cm_show_up);
		ani.setAnimationListener(showListener);
		scanContainer.setAnimation(ani);
	}
	
	public void hideScanPanel(){
		// ready is set before the animation starts, so a running scan is told to cancel
		// immediately rather than when the slide ends.
		ready = true;
		Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.cm_show_down);
		ani.setAnimationListener(hideListener);
		scanContainer.startAnimation(ani);
	}
	
	public void refreshSkin(){
		this.setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
		
		findViewById(R.id.localMusicScanContainerTop)
			.setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
		
		findViewById(R.id.localMusicScanContainerTitle)
			.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_title_bg"));
		
		findViewById(R.id.localMusicScanBack)
			.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));
		
		findViewById(R.id.localMusicScanContainerLine1)
			.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));
		
		findViewById(R.id.localMusicScanTabScheduleCancel)
			.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_button"));
		

		findViewById(R.id.localMusicScanManual)
			.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_button"));
		
		findViewById(R.id.localMusicScanTabSchedule)
			.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_button"));
	}
	
	////////////////////////////////////////////////////////////////////////////////
	///////////                         方法重写                    ///////////////
	////////////////////////////////////////////////////////////////////////////////
	@Override
	public void init(){
		super.init();
		refreshSkin();
		findViewById(R.id.localMusicScanBack).setOnClickListener(this);
		findViewById(R.id.localMusicScanManual).setOnClickListener(this);
		findViewById(R.id.localMusicScanOffline).setOnClickListener(this);
		scanPanel = (RelativeLayout)findViewById(R.id.localMusicScanOffline);
		scanContainer = (FrameLayout)findViewById(R.id.localMusicScanContainer);
		progressLayout = (LinearLayout)findViewById(R.id.localMusicScanProgressbarLayout);
		progressBar = (ProgressBar)findViewById(R.id.localMusicScanProgressBar);
		progressText = (TextView)findViewById(R.id.localMusicScanProgressText);
		timeFilterCheck = (CheckBox)findViewById(R.id.localMusicScanTimeFilter);
		timeFilterCheck.setOnCheckedChangeListener(this);
		findViewById(R.id.localMusicScanTabSchedule).setOnClickListener(this);
		findViewById(R.id.localMusicScanTabScheduleCancel).setOnClickListener(this);
	}
	
	@Override
	public void release(){
		// Only the skin is reapplied; a running scan thread is not touched here.
		refreshSkin();
	}
	
}
