/*
 * Lists every song held by one DmNSong, sorted and with a letter index, and keeps a footer whose
 * inner hint shows whether data exists. init finds the views, attaches the footer and creates the
 * model, and loadSongAdapter then binds the adapter and requests a load. Each result reaches
 * onDataChanged, which toasts the outcome of mode 6 and, on success, recounts, sorts, rebuilds the
 * index and redraws the rows. Event type 10003 resorts and scrolls to the song now playing, and
 * updateListAsync repeats the success refresh on the main thread.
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
import com.melnolin.framework.core.MainThreadPoster;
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
 * 我的音乐页面单曲详情
 */
public class VCMyMusicNSongSingles extends LVCBase implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, ItemClickListener, CharacterListView.OnTouchingLetterChangedListener {

	public final static String TAG = VCMyMusicNSongSingles.class.getSimpleName();
	AccordionListView songListView = null;
	MyMusicSongAdapter adapter = null;
	DmNSong songs = null;
	/**
	 * True until showFooter first runs; this footer is never removed, so every later call only
	 * changes hint visibility.
	 */
	boolean footerReady = true;
	View footerContainer = null;
	View emptyHintView = null;
	TextView emptyHintText = null;
	CharacterListView letterIndex = null;
	Handler scrollHandler = null;

	public VCMyMusicNSongSingles(Context context) {
		super(context);
		setOrientation(VERTICAL);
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
	 * 显示底部布局
	 */
	private void showFooter() {
		// The first call inflates the footer with the hint hidden; later calls show the inner
		// layout but keep its text hidden.
		if (footerReady) {
			footerReady = false;
			footerContainer = View.inflate(context, R.layout.myapp_list_footer, null);
			emptyHintView = footerContainer.findViewById(R.id.layout_rec_myapp_footer_inner);
			emptyHintText = (TextView) footerContainer.findViewById(R.id.txt_rec_myapp_footer);
			emptyHintView.setVisibility(View.INVISIBLE);
			emptyHintText.setVisibility(View.INVISIBLE);
			songListView.addFooterView(footerContainer);
		} else {
			if (emptyHintView != null) {
				emptyHintView.setVisibility(View.VISIBLE);
				emptyHintText.setVisibility(View.INVISIBLE);
			}
		}
	}

	public DmNSong getSongs() {
		return songs;
	}

	@Override
	public void onDataChanged(int flag, int mode, int error) {
		// Mode 6 toasts the result even when no adapter is bound.
		if (mode == 6) {
			if (error == DataModelListener.RET_SUCCESS) {
				Tool_Dialog.getInstance().showToast("删除成功");
			} else {
				Tool_Dialog.getInstance().showToast("删除失败");
			}
		}
		if (adapter != null) {
			// On success the hint is hidden; songs are sorted before the checks are reset and the
			// index is rebuilt, so letter positions match the sorted rows.
			if (error == DataModelListener.RET_SUCCESS) {
				if (emptyHintView != null) {
					emptyHintView.setVisibility(View.INVISIBLE);
					emptyHintText.setVisibility(View.INVISIBLE);
				}
				songs.updateCount();
				songs.sortSongs();
				adapter.resetChecked(); // 重置
				letterIndex.setItems(songs.getSectionIndex("songname"));
				adapter.notifyDataSetChanged();
			} else {
				// On failure only the footer text is shown, reading "暂无数据".
				if (emptyHintView != null) {
					emptyHintView.setVisibility(View.INVISIBLE);
					emptyHintText.setVisibility(View.VISIBLE);
					emptyHintText.setText("暂无数据");
				}
			}
		}
	}

	@Override
	public void onItemAction(int viewFlag, String positionFlag, String data, AdapterView<?> listView, View view, int pos) {
		if (view.getId() == R.id.btn_playall) {
			LogUtil.error(TAG, "单击了<播放全部>");
			// Play all and edit both require at least one song in the model; otherwise a toast
			// explains why nothing happened.
			if ((songs != null) && (songs.getCount() > 0)) {
				Tool_PlayCtrl.getInstance().setPlayList(songs.getSongs(), 0);
			} else {
				Tool_Dialog.getInstance().showToast(R.string.common_nosonginlist);
			}
		} else if (view.getId() == R.id.btn_dealbatch) {
			LogUtil.error(TAG, "单击了<编辑>");
			if ((songs != null) && (songs.getCount() > 0)) {
				// "0" marks the edit request as coming from this all-songs list.
				SlidingMenuHelper.postUiMessage(1, R.id.action_myapp_song_edit, null, null, "0",
						R.id.id_main_panel);
			} else {
				Tool_Dialog.getInstance().showToast(R.string.common_nosongcanedit);
			}
		} else if ((positionFlag != null) && "item".equals(positionFlag)) {
			// A row click on an empty or unloaded model is ignored.
			if ((songs.getSongs() == null) || (songs.getSongs().size() <= 0)) {
				return;
			}
			Tool_PlayCtrl.getInstance().setPlayList(songs.getSongs(), pos);
		}
	}

	@Override
	public void onEvent(UIEvent event) {
		// Unlike the other lists, this one switches on event.type rather than event.code.
		switch (event.type) {
		case 10003:
			if (adapter != null) {
				DbTable curPlay = Tool_PlayCtrl.getInstance().getCurrentSong();
				songs.updateCount();
				songs.sortSongs();
				// The index is looked up after the sort; -1 means the current song is not in the
				// list, so no scroll happens.
				int pos = adapter.indexOfSong(curPlay);
				if (pos > -1) {
					songListView.smoothScrollToPosition(pos);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void init() {
		super.init();
		applyTheme();
		songListView = (AccordionListView) findViewById(R.id.list_myapp_song);
		letterIndex = (CharacterListView) findViewById(R.id.list_letter_index);
		letterIndex.setListener(this);
		findViewById(R.id.btn_playall).setOnClickListener(this);
		findViewById(R.id.btn_dealbatch).setOnClickListener(this);
		// The footer is attached before any adapter is set, so it appears beneath the list.
		showFooter();
		songs = new DmNSong(context, this);
		songListView.setOnItemClickListener(this);
	}

	@Override
	public void release() {
		applyTheme();
	}

	/**
	 * 设置Adapter
	 */
	public void loadSongAdapter() {
		// The scroll listener is registered only here, so scrolling does nothing to the letter
		// index before an adapter is bound.
		songListView.setOnScrollListener(this);
		adapter = new MyMusicSongAdapter(context, songListView, songs);
		songListView.setAdapter(adapter);
		songs.updateCount();
		songs.sortSongs();
		adapter.resetChecked(); // 重置
		// The model is recounted and sorted from what it already holds before the load;
		// onDataChanged repeats this when results arrive.
		songs.requestLoad(1073741824, 0);
	}

	/** 重置Adapter */
	public void resetAdapter() {
		if (adapter != null) {
			adapter.clear();
			adapter = null;
		}
		// An adapter over a null model empties the list while keeping the model for the next
		// loadSongAdapter call.
		songListView.setAdapter(new MyMusicSongAdapter(context, songListView, null));
	}

	/** 刷新歌曲 */
	public void refreshSongs() {
		if (songs != null) {
			// Clearing, recounting and redrawing first empties the visible list, and the new load
			// then refills it through onDataChanged.
			songs.clearSongs();
			songs.updateCount();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			songs.requestLoad(1073741824, 0);
		}
	}

	/** 异步更新数据 */
	public void updateListAsync() {
		// Does nothing before loadSongAdapter has bound an adapter.
		if ((adapter != null) && (songs != null)) {
			// Counting, sorting, resetting checks and the view updates are all posted to the main
			// thread, where the adapter reads the data and Android views must be touched.
			MainThreadPoster.getInstance().post(new Runnable() {
				@Override
				public void run() {
					songs.updateCount();
					songs.sortSongs();
					adapter.resetChecked();
					letterIndex.setItems(songs.getSectionIndex("songname"));
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	public void applyTheme() {
		setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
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
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int pos, long id) {
		Tool_MonkeyClick.getInstance().onClick(0, "item", null, listView, view, pos, this);
	}

	@Override
	public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if ((adapter != null) && (adapter.getCount() > 0)) {
			letterIndex.updateSelectedIndex(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		// 滚动时显示字母索引，停止3秒后隐藏
		if ((adapter != null) && (adapter.getCount() > 0)
				&& (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
			// Removing pending 100 messages leaves only the newest hide countdown.
			scrollHandler.removeMessages(100);
			if (!letterIndex.isShowing()) {
				letterIndex.show();
			}
			scrollHandler.sendEmptyMessageDelayed(100, 3000);
		}
	}

	@Override
	public void onTouchingLetterChanged(CharacterListView listView, LetterItem letterItem) {
		if (letterItem != null) {
			String letter = letterItem.text;
			// Jumps the list to the row position stored in the touched letter.
			songListView.setSelection(letterItem.position);
		}
	}
}
