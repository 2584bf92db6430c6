/*
 * Lets the user pick songs from the favorites list and then add them to a playlist or delete them.
 * On switch-in (code 9) it takes the FolderModel owned by the VCMyMusicMyLove view found on the
 * UIEventBus, registers as its listener and binds a SongSelectAdapter to it. Button clicks are
 * forwarded to Tool_MonkeyClick with this controller, and onItemAction branches on the clicked
 * view's id. Delete results come back through onDataChanged, which resets the selection and
 * refreshes the favorites view. Switch-out (code 13) removes the listener, re-adds the footer and
 * releases the adapter, so delete only works between those two events.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.melnolin.R;
import com.melnolin.adapter.SongSelectAdapter;
import com.melnolin.custom.component.PlaylistPickDialog;
import com.melnolin.datamodel.FolderModel;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.framework.ui.UIEventBus;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;

/**
 * 功能：我的最爱编辑视图控制器
 * 
 */
public class VCMyMusicMyLoveEdit extends LVCBase implements View.OnClickListener, AdapterView.OnItemClickListener, ItemClickListener { 

	public static final String TAG = VCMyMusicMyLoveEdit.class.getSimpleName();
	
	private ListView listView;// 歌曲列表
	Button selectAllButton;// 全选按钮
	SongSelectAdapter adapter = null;// 适配器对象
	FolderModel dataManager = null;// 数据管理器
		
	/**
	 * 标记是否需要添加 footer 视图，可确保footer 视图只添加一次
	 */
	boolean footerNeedsAdd = true;
	
	/**
	 * footer 视图
	 */
	View footerView = null;
	
	/**
	 * Favorites view that owns dataManager. It is set on switch-in, refreshed after each
	 * successful data change so it reflects deletions, and cleared on switch-out.
	 */
	VCMyMusicMyLove myLoveView = null;
	
	/**
	 * 构造方法
	 * @param context
	 */
	public VCMyMusicMyLoveEdit(Context context) {
		super(context);
		setOrientation(VERTICAL);		
	}
	
	/**
	 * 删除 footer 视图
	 */
	private void removeFooter() {
		// Does nothing before the first footer exists. Otherwise it resets the flag, so the next
		// addFooter inflates a fresh footer: init adds one (flag false), the first data change
		// removes it (flag true), and switch-out adds a new one.
		if (footerView != null) {
			footerNeedsAdd = true;
			listView.removeFooterView(footerView);
		}
	}
	
	/**
	 * 添加footer 视图
	 */
	private void addFooter() {
		// 用标记确保 footer 视图不会重复添加
		if (footerNeedsAdd) {
			footerNeedsAdd = false;			
			footerView = View.inflate(context, R.layout.nfooterview, null);
			listView.addFooterView(footerView);
		}
	}

	/*
	 * 应用皮肤
	 */
	public void applySkin() {
		setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));		
		findViewById(R.id.recTitleBar).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
		findViewById(R.id.tbaBackground).setBackgroundDrawable(SkinResources.
				getDrawableFromSkin(context, "common_title_bg"));
		findViewById(R.id.tbaImageBack).setBackgroundDrawable(SkinResources.
				getDrawableFromSkin(context, "common_back"));
		findViewById(R.id.tbaTxtTitle).setBackgroundDrawable(SkinResources.
				getDrawableFromSkin(context, "common_splitline"));
		findViewById(R.id.selectAllButton).
		setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_mymusic_edit_select"));
		findViewById(R.id.view).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));
		findViewById(R.id.songSelectAdd).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_mymusic_edit"));
		findViewById(R.id.songSelectDelete).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_mymusic_edit"));
	}

	/* 
	 * 数据发生改变的回调
	 */
	@Override
	public void onDataChanged(int type, int dataType, int state) {
		// Callbacks are ignored while no adapter exists, that is before switch-in and after
		// switch-out. The footer is removed for every state, success or not.
		if (adapter != null) {
			// 移除 footer 视图
			removeFooter();
			switch (state) {
			// 正常情况,数据加载成功
			case DataModelListener.RET_SUCCESS:
			{
				// 更新数据属性值
				dataManager.updateCount();
				adapter.initSelection();
				if (myLoveView != null) {
					myLoveView.refreshList();
				}
				adapter.notifyDataSetChanged();
				break;
			}
			default:
				break;
			}
		}
	}

	/* 
	 * 点击事件回调
	 */
	@Override
	public void onItemAction(int eventType, String item, String extra,
			AdapterView<?> parent, View view, int position) {
		
		int rid = view.getId();
		
		// 当点击的是 返回 按钮时
		if (rid == R.id.tbaImageBack) {
			// Back only posts a message to the main panel; it leaves the selection and the data
			// manager as they are.
			SlidingMenuHelper.postUiMessage(
					2,
					-1, null, null, null, R.id.id_main_panel);
		}
		
		// 当点击的是 添加 按钮时
		else if (rid == R.id.songSelectAdd) {
			
			// 获取当前所有选中的歌曲
			DbTable[] songs = adapter.getSelectedSongs();
			// A null or empty selection shows a toast instead of opening the dialog. Adding never
			// touches dataManager.
			if (songs != null && songs.length > 0) {
				// 显示播放列表面板
				PlaylistPickDialog dlg = new PlaylistPickDialog(context);
				dlg.setSongs(songs);
				dlg.show();
			} else {
				Tool_Dialog.getInstance().showToast("没有选中歌曲");
			}
		}
		
		// 当点击的是 删除 按钮时
		else if (rid == R.id.songSelectDelete) {
			// 获取当前所有选中的歌曲
			DbTable[] songs = adapter.getSelectedSongs();
			if (songs != null && songs.length > 0) {
				
				// 删除选中歌曲
				dataManager.setSongs(songs);
				dataManager.setDataKey("190");
				dataManager.loadData(536870912, 9);
				
			} else {
				Tool_Dialog.getInstance().showToast("没有选中歌曲");
			}
		}
	}

	/* 
	 * 事件回调
	 */
	@Override
	public void onEvent(UIEvent event) {
		switch (event.type) {
		case R.id.VCMyMusicMyLoveEdit: {
			switch (event.code) {

			// 视图切入完成
			case 9: 
				// The favorites view must already be registered on the bus under
				// R.id.VCMyFavorite, because its data manager is used directly on the next line.
				myLoveView = (VCMyMusicMyLove) UIEventBus
				.getInstance().findView(
						R.id.VCMyFavorite);
			
				// 获取数据管理器
				dataManager = myLoveView.getDataManager();
				// Registering is what routes this data manager's results to onDataChanged; code 13
				// removes the registration again.
				dataManager.addListener(this);
				
				// 创建适配器
				adapter = new SongSelectAdapter(
						context, dataManager, selectAllButton);
				// 更新数据属性
				dataManager.updateCount();
				adapter.initSelection();
				
				// 界面显示数据
				listView.setAdapter(adapter);
				dataManager.setDataKey("101");
				dataManager.loadData(536870912,
						4);
				break;

			// 视图切出
			case 13:
				// Switch-out undoes code 9. The listener is detached first so no further callbacks
				// reach this view, then the favorites list is refreshed, the footer re-added and
				// the adapter released.
				if (dataManager != null) {
					dataManager.removeListener(this);
					dataManager = null;
				}
				
				// 刷新收藏列表
				if (myLoveView != null ) {
					myLoveView.refreshList();
					myLoveView = null;
				}
				
				// 添加 footer 视图
				addFooter();
				if (adapter != null) {
					adapter.release();
					adapter = null;
				}
				if (listView != null) {
					// An adapter without a data manager replaces the released one, so the list no
					// longer shows the old adapter.
					listView.setAdapter(new SongSelectAdapter(
							context, null, selectAllButton));
				}
				break;
				
				default:
					break;
			}

			break;
		}

		default:
			break;
		}
	}

	/*
	 * 初始化
	 */
	@Override
	public void init() {
		super.init();

		// 设置皮肤
		applySkin();
		
		// 事件监听
		findViewById(R.id.tbaImageBack).setOnClickListener(this);
		findViewById(R.id.selectAllButton).setOnClickListener(this);
		findViewById(R.id.songSelectAdd).setOnClickListener(this);	
		findViewById(R.id.songSelectDelete).setOnClickListener(this);	
		
		// 列表
		listView = (ListView) findViewById(R.id.modelList);
		
		// 获取全选按钮
		selectAllButton = (Button) findViewById(R.id.selectAllButton);
		
		// 添加footer
		addFooter();
		listView.setOnItemClickListener(this);
	}

	/**
	 * Release only re-applies the skin; listener and adapter cleanup is done on code 13.
	 */
	@Override
	public void release() {
		// 应用皮肤
		applySkin();
	}

	/*
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int i,
			long l) {
		
	}

	/* 
	 * 响应点击事件
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// Clicks are not handled here. They go to Tool_MonkeyClick together with this controller,
		// and onItemAction branches on the clicked view's id.
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1,
				this);
	}
}
