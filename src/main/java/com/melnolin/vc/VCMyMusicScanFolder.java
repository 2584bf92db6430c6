/*
 * Folder-picking screen for a manual scan. It owns its own DmNSong, loads the folder list into a
 * LocalFolderAdapter with checkboxes, and posts the checked paths when the user confirms. Event
 * code 9 builds the adapter and requests the load, and onDataChanged clears the scanning flag and
 * refreshes the rows. Event code 13 drops the adapter and shows an empty list. The scanning flag
 * is true only between that load request and the model's answer (or the release event), and while
 * it is true the confirm button refuses to proceed.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melnolin.R;
import com.melnolin.adapter.LocalFolderAdapter;
import com.melnolin.datamodel.DmNSong;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;

/**
 * 选择扫描目录
 */
public class VCMyMusicScanFolder extends LVCBase implements View.OnClickListener, AdapterView.OnItemClickListener, ItemClickListener{

	public static final String TAG = VCMyMusicScanFolder.class.getSimpleName();
	ListView folderListView = null;
	LocalFolderAdapter adapter = null;
	DmNSong songData = null;
	/**
	 * Starts true so init's addFooter call adds the footer. The footer is removed when the model
	 * answers and added back on release.
	 */
	boolean footerRemoved = true;
	CheckBox selectAllCheck = null;
	public VCMyMusicScanFolder(Context context){
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void onClick(View v){
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}
	
	private void removeFooter(){
		if(footerView != null){
			footerRemoved = true;
			folderListView.removeFooterView(footerView);
		}
	}

	View footerView = null;
	/**
	 * Inflates a new footer only after the last one was removed, so the init and release calls do
	 * not stack footers.
	 */
	private void addFooter(){
		if(footerRemoved){
			footerRemoved = false;
			footerView = View.inflate(context, R.layout.component_footer, null);
			folderListView.addFooterView(footerView);
		}
	}

	public void refreshSkin(){
		this.setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));

		findViewById(R.id.localMusicFolderScanTop)
		.setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));

		findViewById(R.id.localMusicFolderScanTitle)
		.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_title_bg"));

		findViewById(R.id.localMusicFolderScanBack)
		.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));

		findViewById(R.id.localMusicFolderLine1)
		.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));

		findViewById(R.id.localMusicFolderScanCancelScan)
		.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_button"));
		
	}

	boolean scanning = false;
	@Override
	public void onDataChanged(int id, int operation, int result){
		// A null adapter means the screen was released, so late results are ignored. scanning is
		// cleared on success and failure alike, which unblocks the confirm button either way.
		if(adapter != null){
			removeFooter();
			if(result == DataModelListener.RET_SUCCESS){
				songData.updateCount();
				adapter.resetChecked();
				adapter.notifyDataSetChanged();
			}
			scanning = false;
		}
	}

	@Override
	public void onItemAction(int tag, String pageId, String param, AdapterView<?> arg0, View view, int index){
		int vId = view.getId();
		if(vId == R.id.localMusicFolderScanBack){
			SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
		}else if(vId == R.id.localMusicFolderScanCancelScan){
			// While the folder list is still loading, confirm shows a "scanning, please wait"
			// toast and does nothing.
			if(scanning){
				Tool_Dialog.getInstance().showToast("扫描中，请稍后");
				return;
			}
			// 开始扫描
			if(adapter.hasChecked()){
				// The checked paths travel in the navigation message to the main panel. With
				// nothing checked, a "you haven't selected anything" toast appears instead.
				SlidingMenuHelper.postUiMessage(2, -1, null, null, adapter.getCheckedPaths(), R.id.id_main_panel);
			}else{
				Tool_Dialog.getInstance().showToast("您还没有选中");
			}
		}
	}

	@Override
	public void onEvent(UIEvent event){
		switch (event.type) {
		case R.id.VCMyMusicScanFolder:
			switch(event.code){
			case 8:		// 加载
				LogUtil.debug(TAG, "VC准备进入");
				// Each opening starts with select-all unchecked.
				selectAllCheck.setChecked(false);
				break;
			case 9:
				LogUtil.debug(TAG, "VC已经进入");
				// songData is created in init, so init must have run before this event. Each
				// opening builds a new adapter over that same model.
				adapter = new LocalFolderAdapter(context, songData, selectAllCheck);
					songData.updateCount();
					adapter.resetChecked();
					folderListView.setAdapter(adapter);
					scanning = true;
					// scanning goes true just before the request; only onDataChanged or the
					// release event set it back.
					songData.requestLoad(1073741824, 3);
				break;
			case 13:	// 释放
				LogUtil.debug(TAG, "VC已经退出");
				// Unlike the adapter, songData is kept: it is created once in init and reused by
				// every opening.
				scanning = false;
				// 加上尾巴
				this.addFooter();
				// 清理adapter
				if(adapter != null){
					adapter.clear();
					adapter = null;
				}

				// 清理列表数据
				if(folderListView != null){
					// An empty adapter removes the rows until the next load.
					folderListView.setAdapter(new LocalFolderAdapter(context, null, selectAllCheck));
				}

				break;
			case 12:		// 关闭
				LogUtil.debug(TAG, "VC准备退出");
				break;
			}
			break;
		}
	}

	@Override
	public void init(){
		super.init();
		refreshSkin();
		findViewById(R.id.localMusicFolderScanBack).setOnClickListener(this);
		folderListView = (ListView)findViewById(R.id.localMusicFolderScanListView);
		selectAllCheck = (CheckBox)findViewById(R.id.localMusicFolderScanSelectAll);
		findViewById(R.id.localMusicFolderScanCancelScan).setOnClickListener(this);
		addFooter();
		// The model is created once here, with this view passed in, and reused on every opening.
		songData = new DmNSong(context, this);
		folderListView.setOnItemClickListener(this);
	}

	@Override
	public void release(){
		refreshSkin();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
	}

}
