/*
 * Shows the player's play list in a ListView and turns taps into playback or navigation. init
 * wires the back button and list view and applies skin colours through release; attach then
 * reloads the play list and current song from Tool_PlayCtrl into the adapter each time. Clicks go
 * through Tool_MonkeyClick with this class as listener and are handled in onItemAction. Event
 * 10003 scrolls to the now-playing song.
 */
package com.melnolin.vc;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melnolin.R;
import com.melnolin.adapter.SongArrayAdapter;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.Tool_PlayCtrl;
import com.melnolin.tool.SlidingMenuHelper;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * 用于显示播放列表的虚拟控制器
 *
 */
public class VCPlayList extends LVCBase implements View.OnClickListener, AdapterView.OnItemClickListener, ItemClickListener {
	public static final String TAG = VCPlayList.class.getSimpleName();
	// 数据控件对象
	private ListView listView = null;
	// 对应数据适配器
	private SongArrayAdapter adapter = null;
	// 显示歌曲的歌曲数组
	private DbTable[] songs = null;
	// 当前在播放的歌曲
	private DbTable currentSong = null;

	/**
	 * mode=0表示当前播放 mode=1表示推荐
	 */
	private int mode = 0;

	public VCPlayList(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void init() {
		super.init();
		// release only reapplies skin colours and drawables here, so it needs the inflated views
		// to exist.
		this.release();
		View btnBack = findViewById(R.id.vcplaylist_back);
		btnBack.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.vcplaylist_list);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 设置显示当前 还是 推荐 @see mode
	 * 
	 * @param model 0表示当前播放，1表示推荐
	 */
	public void setMode(int model) {
		this.mode = model;
	}

	@Override
	public void attach() {
		super.attach();
		// The adapter is created once and reused across attaches; init must run first so listView
		// is set.
		if (adapter == null) {
			adapter = new SongArrayAdapter(context);
		}
		listView.setAdapter(adapter);
		java.util.List<DbTable> ll = Tool_PlayCtrl.getInstance().getPlayList();
		// The list is copied into an array, so later changes in Tool_PlayCtrl stay unseen until
		// the next attach.
		songs = ll.toArray(new DbTable[0]);
		currentSong = Tool_PlayCtrl.getInstance().getCurrentSong();
		adapter.setSongs(songs);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void release() {
		this.setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
		findViewById(R.id.vcplaylist_title).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
		findViewById(R.id.vcplaylist_title_bg).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_title_bg"));
		findViewById(R.id.vcplaylist_back).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));
		findViewById(R.id.vcplaylist_split).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));
	}

	@Override
	public void onClick(View v) {
		// The "item" tag passed from onItemClick is what onItemAction checks to tell list rows
		// apart from the back button.
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Tool_MonkeyClick.getInstance().onClick(0, "item", null, parent, view, position, this);
	}

	@Override
	public void onItemAction(int wpa, String waa, String wha, AdapterView<?> parent, View view, int position) {
		// 返回
		if (view.getId() == R.id.vcplaylist_back) {
			// Mode 0 returns to the main panel, mode 1 to the play page; any other mode does
			// nothing.
			if (mode == 0) {
				SlidingMenuHelper.postUiMessage(18, -1, null, null, null, R.id.id_main_panel);
			} else if (mode == 1) {
				SlidingMenuHelper.postUiMessage(18, -1, null, null, null, R.id.page_play);
			}
		} else if (waa != null && "item".equals(waa)) {// list item
			// Tapping the third row passes position 2 with a fresh list copy and the song that was
			// playing at attach time.
			LinkedList<DbTable> dbll = new LinkedList<DbTable>(Arrays.asList(songs));
			if (songs != null) {
				Tool_PlayCtrl.getInstance().setPlayList(dbll, position, currentSong);
			}
		}
	}

	@Override
	public void onEvent(UIEvent tmpEvent) {
		switch (tmpEvent.type) {
		// 正在播放的歌曲发生变化
		case 10003:
			if (adapter != null) {
				// 滚动到指定的歌曲
				DbTable tmpsong = Tool_PlayCtrl.getInstance().getCurrentSong();
				// A negative index means the song isn't shown, so there is no scroll, but rows are
				// still redrawn.
				int findex = adapter.indexOfSong(tmpsong);
				if (findex > -1) {
					listView.smoothScrollToPosition(findex);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
}
