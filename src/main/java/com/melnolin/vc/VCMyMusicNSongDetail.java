/*
 * Shows the songs of one local artist or album, chosen by the DbTable that arrives with the enter
 * event, with a letter index beside the list. Event 8 runs loadInfo, which sets sourceType, the
 * title and the model's sub-key, and event 9 runs loadSongs, which binds an adapter and asks the
 * model to load, so 8 must come before 9. When a load completes, the model calls onDataChanged,
 * which removes the footer and refreshes the count, the letter index and the rows. Event 13 drops
 * the adapter and re-adds the footer for the next entry, and init must run before any event
 * because it creates the views and both models.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.adapter.MyMusicSongAdapter;
import com.melnolin.datamodel.DmNSong;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.framework.ui.pinyin.CharacterListView;
import com.melnolin.framework.ui.pinyin.LetterItem;
import com.melnolin.framework.ui.xlistview.AccordionListView;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_PlayCtrl;

/**
 * 我的音乐页面单曲信息列表
 */
public class VCMyMusicNSongDetail extends LVCBase implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, ItemClickListener, CharacterListView.OnTouchingLetterChangedListener {

	public final static String TAG = VCMyMusicNSongDetail.class.getSimpleName();

	AccordionListView songListView = null;
	MyMusicSongAdapter adapter = null;
	/**
	 * One model per source, both created in init; sourceType decides which one every other method
	 * reads.
	 */
	DmNSong artistSongs = null;
	DmNSong albumSongs = null;
	/**
	 * True while no footer is attached; addFooter and removeFooter flip it, so at most one footer
	 * is attached at a time.
	 */
	boolean footerReady = true;
	View footerView = null;
	CharacterListView letterIndex = null;
	TextView titleView = null;
	/**
	 * -1 until loadInfo sees an artist table (0) or an album table (1); with -1 loadSongs binds
	 * nothing.
	 */
	int sourceType = -1;
	Handler scrollHandler = null;

	public VCMyMusicNSongDetail(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// Message 100 hides the letter index; onScrollStateChanged schedules it 3000 ms after a
		// scroll begins and cancels earlier ones, so the index hides 3 s after the last non-idle
		// scroll state.
		scrollHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 100 && letterIndex.isShowing()) {
					letterIndex.hide();
				}
			}
		};
	}

	/**
	 * 设置Title的信息，以及是否是演唱者专辑还是唱片校正界面跳转过来的
	 */
	private void loadInfo(Object data) {
		// Data that is not a DbTable is ignored, so the title and sourceType from the previous
		// entry remain.
		if ((data != null) && (data instanceof DbTable)) {
			DbTable table = (DbTable) data;
			String info = "未知";
			// Any other table name leaves sourceType unchanged but still sets the title to the
			// "未知" default.
			if (table.tableName.equals("infolocalartist")) {
				sourceType = 0;
				info = table.getValue("singername");
				// The old model is reset and replaced by a fresh one bound to this listener, so no
				// songs from the previous artist remain; because init created it, this branch runs
				// on every entry.
				if (artistSongs != null) {
					artistSongs.reset();
					artistSongs = null;
					artistSongs = new DmNSong(context, this);
				}
				// The singer id becomes the model's sub-key, which selects the songs the later
				// load returns.
				artistSongs.setSubKey(table.getValue("singerid"));
			} else if (table.tableName.equals("infolocalalbum")) {
				sourceType = 1;
				info = table.getValue("albumname");
				if (albumSongs != null) {
					albumSongs.reset();
					albumSongs = null;
					albumSongs = new DmNSong(context, this);
				}
				albumSongs.setSubKey(table.getValue("albumid"));
			}
			titleView.setText(info);	
		}
	}

	/**
	 * 移除列表Footer
	 */
	private void removeFooter() {
		// footerView stays non-null after removal; only footerReady tells addFooter that a new
		// footer is needed.
		if (footerView != null) {
			footerReady = true;
			songListView.removeFooterView(footerView);
		}
	}

	/**
	 * 添加列表Footer
	 */
	private void addFooter() {
		// Each call after a removal inflates a new footer view rather than re-adding the old one.
		if (footerReady) {
			footerReady = false;
			footerView = View.inflate(context, R.layout.myapp_list_footer, null);
			songListView.addFooterView(footerView);
		}
	}

	/**
	 * 重置列表
	 */
	private void resetList() {
		// Clearing and nulling the adapter makes onDataChanged ignore results that arrive after
		// exit, and re-adding the footer restores it for the next entry.
		addFooter();
		if (adapter != null) {
			adapter.clear();
			adapter = null;
		}
		resetAdapter();
	}

	/**
	 * 重置列表Adapter
	 */
	private void resetAdapter() {
		if (songListView != null) {
			// An adapter over a null model empties the list without touching either DmNSong.
			songListView.setAdapter(new MyMusicSongAdapter(context, songListView, null));
		}
	}

	/**
	 * 加载歌曲
	 */
	private void loadSongs() {
		// The count and letter index are built from whatever the model already holds before
		// requestLoad; onDataChanged rebuilds them once the load returns. The two branches differ
		// only in model and in the second argument, 4 for artist and 5 for album.
		if (sourceType == 0) {
			adapter = new MyMusicSongAdapter(context, songListView, artistSongs);
			songListView.setAdapter(adapter);
			artistSongs.updateCount();
			adapter.resetChecked();
			letterIndex.setItems(artistSongs.getSectionIndex("songname"));
			artistSongs.requestLoad(1073741824, 4);
		} else if (sourceType == 1) {
			adapter = new MyMusicSongAdapter(context, songListView, albumSongs);
			songListView.setAdapter(adapter);
			albumSongs.updateCount();
			adapter.resetChecked();
			letterIndex.setItems(albumSongs.getSectionIndex("songname"));
			albumSongs.requestLoad(1073741824, 5);
		}
	}

	/**
	 * Returns albumSongs for any sourceType other than 0, including -1.
	 */
	public DmNSong getCurrentSongs() {
		return sourceType == 0 ? artistSongs : albumSongs;
	}

	@Override
	public void onDataChanged(int flag, int mode, int error) {
		// Results that arrive while no adapter is bound are dropped, and the footer is removed on
		// every result, even a failed one.
		if (adapter != null) {
			removeFooter();
			if (error == DataModelListener.RET_SUCCESS) {
				if (sourceType == 0) {
					artistSongs.updateCount();
				} else {
					albumSongs.updateCount();
				}
				// Checks are reset after the recount and before the index and rows are redrawn, so
				// they match the new count.
				adapter.resetChecked();
				if (sourceType == 0) {
					letterIndex.setItems(artistSongs.getSectionIndex("songname"));
				} else {
					letterIndex.setItems(albumSongs.getSectionIndex("songname"));
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemAction(int viewFlag, String positionFlag, String data, AdapterView<?> listView, View view, int pos) {
		// The back button posts message 2 to the main panel.
		if (R.id.btn_activity_top_back == view.getId()) {
			SlidingMenuHelper.postUiMessage(2, -1, null, null, null,
					R.id.id_main_panel);
		} else if (R.id.btn_playall == view.getId()) {
			LogUtil.error(TAG, "单击了<播放全部>");
			// Playing all needs at least one row and always starts at index 0.
			if ((adapter != null) && (adapter.getCount() > 0)) {
				if (sourceType == 0) {
					Tool_PlayCtrl.getInstance().setPlayList(artistSongs.getSongs(), 0);
				} else if (sourceType == 1) {
					Tool_PlayCtrl.getInstance().setPlayList(albumSongs.getSongs(), 0);
				}
			} else {
				Tool_Dialog.getInstance().showToast(R.string.common_nosonginlist);
			}
		} else if (R.id.btn_dealbatch == view.getId()) {
			LogUtil.error(TAG, "单击了<编辑>");
			// The edit action carries "1" for an artist list and "2" for any other sourceType.
			if (sourceType == 0) {
				SlidingMenuHelper.postUiMessage(1, R.id.action_myapp_song_edit, null, null, "1",
						R.id.id_main_panel);
			} else {
				SlidingMenuHelper.postUiMessage(1, R.id.action_myapp_song_edit, null, null, "2",
						R.id.id_main_panel);
			}
		} else if ((positionFlag != null) && "item".equals(positionFlag)) {
			if (sourceType == 0) {
				if ((artistSongs.getSongs() != null) && (artistSongs.getSongs().size() > 0)) {
					Tool_PlayCtrl.getInstance().setPlayList(artistSongs.getSongs(), pos);
				}
			} else if (sourceType == 1) {
				if ((albumSongs.getSongs() != null) && (albumSongs.getSongs().size() > 0)) {
					Tool_PlayCtrl.getInstance().setPlayList(albumSongs.getSongs(), pos);
				}
			}
		}
	}

	@Override
	public void onEvent(UIEvent event) {
		// The log texts name the codes: 8 about to enter, 9 entered, 12 about to exit, 13 exited.
		switch (event.code) {
		case 8:
			LogUtil.debug(TAG, "VC准备进入");
			loadInfo(event.data);
			break;
		case 9:
			LogUtil.debug(TAG, "VC已经进入");
			loadSongs();
			break;
		case 12:
			LogUtil.debug(TAG, "VC准备退出");
			break;
		case 13:
			LogUtil.debug(TAG, "VC已经退出");
			resetList(); // 重置Adapter
			break;
		default:
			break;
		}
	}

	/**
	 * The footer is attached before any adapter is set, which ListView required before API 19.
	 */
	@Override
	public void init() {
		super.init();
		applyTheme();
		titleView = (TextView) findViewById(R.id.txt_activity_top_value);
		songListView = (AccordionListView) findViewById(R.id.list_myapp_song_detail);
		findViewById(R.id.btn_activity_top_back).setOnClickListener(this);
		letterIndex = (CharacterListView) findViewById(R.id.list_letter_index_detail);
		letterIndex.setListener(this);
		findViewById(R.id.btn_playall).setOnClickListener(this);
		findViewById(R.id.btn_dealbatch).setOnClickListener(this);
		addFooter();
		// The models are created only after the views are found, since each is given this view as
		// its listener.
		artistSongs = new DmNSong(context, this);
		albumSongs = new DmNSong(context, this);
		songListView.setOnScrollListener(this);
		songListView.setOnItemClickListener(this);
	}

	@Override
	public void release() {
		applyTheme();
	}

	/**
	 * Every color and drawable is looked up by name from the current skin, so calling this again
	 * repaints with a new skin.
	 */
	public void applyTheme() {
		setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
		findViewById(R.id.layout_activity_top).setBackgroundColor(
				SkinResources.getColor(context, "rec_main_title_bg_color"));
		findViewById(R.id.layout_activity_top_value).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context, "common_title_bg"));
		findViewById(R.id.btn_activity_top_back).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context, "common_back"));
		findViewById(R.id.layout_activity_top_splitline).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context, "common_splitline"));
		findViewById(R.id.layout_onlineplayer_control).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context, "common_back"));
		findViewById(R.id.layout_onlineplayer_control_splitline).setBackgroundDrawable(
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
	public void onClick(View view) {
		// Button clicks pass no position flag and -1 as position, which lets onItemAction tell
		// them apart from row clicks.
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int pos, long id) {
		// The "item" flag is what onItemAction matches for row clicks.
		Tool_MonkeyClick.getInstance().onClick(0, "item", null, listView, view, pos, this);
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem, int arg2, int arg3) {
		// Keeps the highlighted letter in step with the first visible row, only once the adapter
		// has rows.
		if ((adapter != null) && (adapter.getCount() > 0)) {
			letterIndex.updateSelectedIndex(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		// Any non-idle state shows the index and restarts the 3 s hide countdown.
		if ((adapter != null) && (adapter.getCount() > 0)
				&& (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
			scrollHandler.removeMessages(100);
			if (!letterIndex.isShowing()) {
				letterIndex.show();
			}
			scrollHandler.sendEmptyMessageDelayed(100, 3000);
		}
	}

	@Override
	public void onTouchingLetterChanged(CharacterListView listView, LetterItem item) {
		// Jumps the list to the row position stored in the touched letter.
		if (item != null) {
			String letter = item.text;
			songListView.setSelection(item.position);
		}
	}

	/**
	 * 刷新列表中的歌曲
	 */
	public void refreshSongs() {
		// Recounts and rebuilds the index from the data already held, without a new load request.
		if (adapter != null) {
			if ((sourceType == 0) && (artistSongs != null)) {
				artistSongs.updateCount();
				adapter.resetChecked(); // 重置
				letterIndex.setItems(artistSongs.getSectionIndex("songname"));
				adapter.notifyDataSetChanged();
			} else if ((sourceType == 1) && (albumSongs != null)) {
				albumSongs.updateCount();
				adapter.resetChecked(); // 重置
				letterIndex.setItems(albumSongs.getSectionIndex("songname"));
				adapter.notifyDataSetChanged();
			}
		}
	}
}
