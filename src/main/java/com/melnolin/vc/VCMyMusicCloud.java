/*
 * Lists the user's cloud playlists in an accordion list and lets them be created, synced and
 * opened. A FolderModel made in init with this view as listener performs every request; each
 * request first sets data key "108", and onDataChanged turns results into toasts, list refreshes
 * or a retry bar. Event code 9 attaches an adapter backed by the model and starts the first load,
 * or shows a Wi-Fi hint instead; code 13 detaches it and restores the loading footer and an empty
 * adapter. One bottom bar view serves both the retry text and the Wi-Fi buttons.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnolin.R;
import com.melnolin.adapter.AccordionFolderAdapter;
import com.melnolin.custom.component.InputDialog;
import com.melnolin.datamodel.FolderModel;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.framework.ui.xlistview.AccordionListView;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.NetworkMonitor;
import com.melnolin.tool.SlidingMenuHelper;

/**
 * 我的音乐  - 我的云
 */
public class VCMyMusicCloud extends LVCBase implements View.OnClickListener, 
ItemClickListener, AdapterView.OnItemClickListener {
	
	public static final String TAG = VCMyMusicCloud.class.getSimpleName();
	
	public AccordionListView listView;
	
	/**
	 * Null until event code 9; onDataChanged and reloadData skip list refreshes while it is null.
	 */
	AccordionFolderAdapter adapter;
	FolderModel dataManager = null;
	
	View loadingFooter = null;
	/**
	 * Starts true so the first addLoadingFooter adds a footer; it blocks a second footer until
	 * removeLoadingFooter runs.
	 */
	boolean footerRemoved = true;
	
	FrameLayout bottomContainer;
	View bottomBar = null;
	
	/**
	 * @param context 上下文
	 */
	public VCMyMusicCloud(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}
	
	private void bindAdapter() {
		if(listView != null) {
			// This empty adapter is not stored in the adapter field, which stays null until the
			// next code 9 event.
			listView.setAdapter(new AccordionFolderAdapter(context, listView, null));
		}
	}
	
	private void removeLoadingFooter() {
		if(loadingFooter != null) {
			footerRemoved = true;
			listView.removeFooterView(loadingFooter);
		}
	}
	
	private void addLoadingFooter() {
		if(footerRemoved) {
			footerRemoved = false;
			loadingFooter = View.inflate(context, R.layout.loading_footer, null);
			listView.addFooterView(loadingFooter);
		}
	}
	
	private void showCreatePlaylistBar() {
		boolean exists = false;
		// An existing bar is reused, so it is added to the container once and switching hints only
		// flips which child is visible.
		if(bottomBar==null) {
			bottomBar = View.inflate(context, R.layout.player_song_add_error, null);
		} else {
			exists = true;
		}
		bottomBar.findViewById(R.id.bottom_hint_text).setVisibility(View.VISIBLE);
		bottomBar.findViewById(R.id.bottom_hint_text).setOnClickListener(this);
		bottomBar.findViewById(R.id.bottom_hint_btns).setVisibility(View.INVISIBLE);
		if(!exists) bottomContainer.addView(bottomBar);
	}
	
	private void showWifiHint() {
		boolean exists = false;
		if(bottomBar==null) {
			bottomBar = View.inflate(context, R.layout.player_song_add_error, null);
		} else {
			exists = true;
		}
		bottomBar.findViewById(R.id.bottom_hint_text).setVisibility(View.INVISIBLE);
		LinearLayout btns = (LinearLayout) bottomBar.findViewById(R.id.bottom_hint_btns);
		btns.setVisibility(View.VISIBLE);
		btns.findViewById(R.id.bottom_accurate).setBackgroundDrawable(
			SkinResources.getDrawableFromSkin(context, "selector_common_button2"));
		btns.findViewById(R.id.bottom_accurate).setOnClickListener(this);
		if(!exists) bottomContainer.addView(bottomBar);
	}
	
	private void hideBottomBar() {
		if(bottomBar!=null) {
			bottomContainer.removeView(bottomBar);
			// Clearing the field makes the next show call inflate and add a fresh bar.
			bottomBar = null;
		}
	}
	
	private void showCreatePlaylistDialog() {
		InputDialog dialog = new InputDialog(context, 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String s = ((EditText)v).getEditableText().toString();
						if(s!=null) s = s.trim();
						// Checks the trimmed name in order: empty shows toast1, over 10 characters
						// shows toast2 (10 passes, 11 fails), an existing folder name shows a
						// toast, and a running load drops the request silently.
						if("".equals(s) || s==null) {
							Tool_Dialog.getInstance().showToast(R.string.mymusic_cloud_create_toast1);
							return ;
						}
						if(s.length()>10) {
							Tool_Dialog.getInstance().showToast(R.string.mymusic_cloud_create_toast2);
							return ;
						}
						if(adapter.containsFolder(s)) {
							Tool_Dialog.getInstance().showToast("名字已存在");
							return ;
						}
						if(dataManager.isLoading()) return;
						dataManager.setDataKey("108");
						dataManager.setFolderName(s);
						// Uses type 1, the value onDataChanged checks for its create success and
						// failure toasts.
						dataManager.requestLoad(536870912, 1);
					}
				}, "请输入歌单名", "确定", "取消");
		dialog.show();
	}

	/**
	 * 刷新列表
	 */
	public void refreshList() {
		if(dataManager != null) {
			// Clears the model, then reloads with the first-load flag, so a failure can show the
			// retry bar.
			dataManager.clearAll(); dataManager.requestLoad(1073741824, 0);
		}
	}
	
	@Override
	public void onDataChanged(int flag, int type, int code) {
		// Toasts for type 5 (adding songs, with code 444402 as the limit case) and type 2 (rename)
		// appear whether or not an adapter is attached.
		if(type==5) {
			if(code==DataModelListener.RET_SUCCESS) {
				Tool_Dialog.getInstance().showToast("添加歌曲成功");
			} else if(code==444402) {
				Tool_Dialog.getInstance().showToast("歌曲数量已到上限");
			} else {
				Tool_Dialog.getInstance().showToast("添加歌曲失败");
			}
		} else if(type==2) {
			if(code==DataModelListener.RET_SUCCESS) {
				Tool_Dialog.getInstance().showToast("重命名成功");
			} else {
				Tool_Dialog.getInstance().showToast("重命名失败");
			}
		}
		
		if(adapter!=null) {
			// On success the footer goes, the count is refreshed, type 3 clears the selected row,
			// type 1 confirms creation, and expanded folders are reset before redraw.
			if(code==DataModelListener.RET_SUCCESS) {
				removeLoadingFooter();
				dataManager.updateCount();
				if(type==3) {
					adapter.setSelectedPosition(-1);
				} else if(type==1) {
					Tool_Dialog.getInstance().showToast("创建歌单成功");
				}
				adapter.resetExpandedState();
				adapter.notifyDataSetChanged();
			} else {
				if(type==1) {
					Tool_Dialog.getInstance().showToast("创建歌单失败");
				}
				// Only loads started with this flag get the retry bar: the code 9 load,
				// refreshList and the bottom bar retries; a failed manual sync shows none.
				if(flag==1073741824) {
					showCreatePlaylistBar();
				}
			}
		}
	}

	@Override
	public void onItemAction(int itemClickFlag, String flag, String extra, AdapterView<?> adapter, View v, int position) {
		int id = v.getId();
		if(id == R.id.action_sliding_menu) {
			SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
		} else if(id == R.id.action_create) {
			// 创建歌单
			if(dataManager.isLoading()) {
				Tool_Dialog.getInstance().showToast("数据获取中，请稍后");
			} else if(dataManager.getCount()<100) {
				showCreatePlaylistDialog();
			} else {
				Tool_Dialog.getInstance().showToast("歌单数已到上限");
			}
		} else if(id == R.id.action_synchronize) {
			// 手动同步云歌单数据
			if(!dataManager.isLoading()) {
				dataManager.setDataKey("108");
				dataManager.requestLoad(536870912, 0);
			}
		} else if(flag!=null && "item".equals(flag)) {
			SlidingMenuHelper.postUiMessage(1, R.id.VCMyMusicCloudList, null, null, dataManager.getEntry(position), R.id.id_main_panel);				
		} else if(id == R.id.bottom_hint_text) {
			hideBottomBar();
			dataManager.setDataKey("108");
			dataManager.requestLoad(1073741824, 0);
		} else if(id == R.id.bottom_accurate) {
			// Turning the Wi-Fi-only setting off means the next code 9 event loads on any network.
			PrefsStore.getInstance().putBoolean("setting_onlywifi", false);
			hideBottomBar();
			dataManager.setDataKey("108");
			dataManager.requestLoad(1073741824, 0);
		}
	}

	@Override
	public void onEvent(UIEvent e) {
		// Dispatches on the event code only; the type is not checked.
		switch(e.code) {
		case 14:		// 刷新
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		case 9: {
			// Every code 9 event replaces the adapter with a new one bound to the model.
			adapter = new AccordionFolderAdapter(context, listView, dataManager);
			listView.setAdapter(adapter);
			
			if(dataManager.isLoading()) break;
			dataManager.setDataKey("108");
			// With Wi-Fi-only on and any network type other than 4, the hint replaces the load.
			if(PrefsStore.getInstance().getBoolean("setting_onlywifi") && 
					NetworkMonitor.networkType!=4) {
				showWifiHint();
			} else {
				dataManager.requestLoad(1073741824, 0);
			}
			break;
		}
		case 13: {
			// Teardown restores a loading footer, releases and clears the adapter, and binds an
			// empty one.
			hideBottomBar();
			addLoadingFooter();
			if(adapter!=null) {
				adapter.release();
				adapter = null;
			}
			bindAdapter();
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Redraws from what the model holds, without calling requestLoad.
	 */
	public void reloadData() {
		if(adapter != null && dataManager != null) {
			dataManager.updateCount();
			adapter.resetExpandedState();
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void init() {
		super.init();
		
		applySkin();
		
		findViewById(R.id.action_sliding_menu).setOnClickListener(this);
		findViewById(R.id.action_create).setOnClickListener(this);
		findViewById(R.id.action_synchronize).setOnClickListener(this);
		// Must be set before either hint can be shown.
		bottomContainer = (FrameLayout) findViewById(R.id.bottom_container);
		
		listView = (AccordionListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		
		// listView is looked up first because addLoadingFooter uses it.
		addLoadingFooter();
		
		// Created last, with this view as listener; onItemAction uses it without a null check.
		dataManager = new FolderModel("108", this);
	}
	
	@Override
	public void release() {
		applySkin();
	}

	@Override
	public void onClick(View v) {
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Row clicks carry "item" and the position, which onItemAction needs to open a folder.
		Tool_MonkeyClick.getInstance().onClick(0, "item", null, adapter, view, position, this);
	}
	
	public FolderModel getDataManager() {
		return dataManager;
	}
	
	public void applySkin() {
		setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
		findViewById(R.id.cloud_title_container).setBackgroundColor(
			SkinResources.getColor(context, "rec_main_title_bg_color"));
		findViewById(R.id.cloud_title_bg).setBackgroundDrawable(
			SkinResources.getDrawableFromSkin(context, "common_title_bg"));
		findViewById(R.id.action_sliding_menu).setBackgroundDrawable(
			SkinResources.getDrawableFromSkin(context, "common_back"));
		findViewById(R.id.user_action_bar_splitline).setBackgroundDrawable(
			SkinResources.getDrawableFromSkin(context, "common_splitline"));
		findViewById(R.id.action_synchronize).setBackgroundDrawable(
			SkinResources.getDrawableFromSkin(context, "selector_cloud_syn"));
		findViewById(R.id.user_action_bar_splitline2).setBackgroundDrawable(
			SkinResources.getDrawableFromSkin(context, "common_splitline"));
		findViewById(R.id.action_create).setBackgroundDrawable(
			SkinResources.getDrawable(context, "selector_common_utilbar"));
		((ImageView)findViewById(R.id.action_create_img)).setImageDrawable(
			SkinResources.getDrawableFromSkin(context, "mymusic_cloud_create"));
	}
}
