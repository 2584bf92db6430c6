/*
 * Shows the recently played songs through an edit-capable adapter, without a letter index. init
 * creates the model and registers clicks; event code 9 binds a new adapter and requests a load
 * with mode 7, and each result reaches onDataChanged, which removes the footer and redraws on
 * success. Event code 12 re-adds the footer and replaces the adapter with an empty one.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.melnolin.R;
import com.melnolin.adapter.MyMusicSongEditAdapter;
import com.melnolin.datamodel.DmNSong;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.framework.ui.xlistview.AccordionListView;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_PlayCtrl;

/**
 * 我的音乐界面。
 */
public class VCMyMusicRecentListen extends LVCBase implements View.OnClickListener, AdapterView.OnItemClickListener,
		ItemClickListener {

	public final static String TAG = VCMyMusicRecentListen.class.getSimpleName();
	AccordionListView songListView = null;
	MyMusicSongEditAdapter adapter = null;
	DmNSong songs = null;
	/**
	 * True while no footer is attached; nothing attaches one in init, so the first footer appears
	 * on event code 12.
	 */
	boolean footerReady = true;
	View footerView = null;

	public VCMyMusicRecentListen(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	/**
	 * 重置Adapter
	 */
	private void resetAdapter() {
		if (songListView != null) {
			songListView.setAdapter(new MyMusicSongEditAdapter(context, songListView, null));
		}
	}

	/**
	 * 移除列表Footer
	 */
	private void removeFooter() {
		if (footerView != null) {
			footerReady = true;
			songListView.removeFooterView(footerView);
		}
	}

	/**
	 * 添加列表Footer
	 */
	private void addFooter() {
		if (footerReady) {
			footerReady = false;
			footerView = View.inflate(context, R.layout.myapp_list_footer, null);
			songListView.addFooterView(footerView);
		}
	}

	public DmNSong getSongs() {
		return songs;
	}

	@Override
	public void onDataChanged(int flag, int mode, int error) {
		// Results that arrive with no adapter bound are dropped, and the footer is removed even
		// when the load failed.
		if (adapter != null) {
			removeFooter();
			if (error == DataModelListener.RET_SUCCESS) {
				songs.updateCount();
				adapter.resetChecked();
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemAction(int viewFlag, String positionFlag, String data, AdapterView<?> listView, View view, int pos) {
		// Play all with songs breaks out to the row check below; with none it toasts and returns.
		switch (view.getId()) {
		case R.id.btn_recent_top_back:
			SlidingMenuHelper.postUiMessage(2, -1, null, null, null,
					R.id.id_main_panel);
			break;
		case R.id.btn_playall:
			if ((songs != null) && (songs.getCount() > 0)) {
				Tool_PlayCtrl.getInstance().setPlayList(songs.getSongs(), 0);
				break;
			}
			Tool_Dialog.getInstance().showToast(R.string.common_nosonginlist);
			return;
		case R.id.btn_dealbatch:
			SlidingMenuHelper.postUiMessage(1, R.id.action_myapp_listened_recently_edit, null, null,
					null, R.id.id_main_panel);
			break;
		default:
			break;
		}
		// Button clicks carry no position flag, so only row clicks reach this play call, with no
		// check for an empty list.
		if ((positionFlag != null) && "item".equals(positionFlag)) {
			Tool_PlayCtrl.getInstance().setPlayList(songs.getSongs(), pos);
		}
	}

	@Override
	public void onEvent(UIEvent event) {
		switch (event.code) {
		case 9:
			// A new adapter is built on each entry, and its checks are cleared before it is bound.
			adapter = new MyMusicSongEditAdapter(context, songListView, songs);
			adapter.resetChecked(); // 重置
			songListView.setAdapter(adapter);
			// The first argument of requestLoad depends on whether the model reports more data.
			if (songs.hasMore()) {
				songs.requestLoad(536870912, 7);
			} else {
				songs.requestLoad(1073741824, 7);
			}
			break;
		case 12:
			// Dropping the adapter makes onDataChanged ignore late results, and the empty adapter
			// clears the rows until the next code 9.
			addFooter();
			if (adapter != null) {
				adapter.clear();
				adapter = null;
			}
			resetAdapter();
			break;
		default:
			break;
		}
	}

	public void applyTheme() {
		setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
		findViewById(R.id.layout_recent_top).setBackgroundColor(
				SkinResources.getColor(context, "rec_main_title_bg_color"));
		findViewById(R.id.layout_recent_top_value).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context, "common_title_bg"));
		findViewById(R.id.btn_recent_top_back).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context, "common_back"));
		findViewById(R.id.layout_recent_top_splitline).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context, "common_splitline"));
		// 操作
		findViewById(R.id.btn_playall).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context, "selector_common_utilbar"));
		findViewById(R.id.btn_dealbatch).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context, "selector_common_utilbar"));
		findViewById(R.id.img_playall).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context, "common_button_playall"));
		findViewById(R.id.img_dealbatch).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context, "common_button_batdeal"));
	}

	@Override
	public void init() {
		super.init();
		applyTheme();
		findViewById(R.id.btn_recent_top_back).setOnClickListener(this);
		findViewById(R.id.btn_playall).setOnClickListener(this);
		findViewById(R.id.btn_dealbatch).setOnClickListener(this);
		songListView = (AccordionListView) findViewById(R.id.list_myapp_listened_recently);
		songs = new DmNSong(context, this);
		songListView.setOnItemClickListener(this);
	}

	@Override
	public void release() {
		applyTheme();
	}

	@Override
	public void onClick(View view) {
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int pos, long id) {
		Tool_MonkeyClick.getInstance().onClick(0, "item", null, listView, view, pos, this);
	}
}
