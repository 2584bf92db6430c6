/*
 * Download page with two tabs, one for completed tasks and one for all tasks, each in its own
 * AccordionListView. The adapters exist only between the entered event (code 9) and the exited
 * event (code 13). During that span the page is registered with DownloadManagerHelper, and every
 * task update rebuilds both lists from the manager. Clicks go to Tool_MonkeyClick tagged "done" or
 * "doing" by list, alongside the back, play-all and edit buttons.
 */
package com.melnolin.vc;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.melnolin.R;
import com.melnolin.adapter.DownloadListAdapter;
import com.melnolin.adapter.DownloadingAdapter;
import com.melnolin.dl.DownloadManagerHelper;
import com.melnolin.dl.DownloadManagerHelper.OnUIChangedListener;
import com.melnolin.dl.DownloadTask;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.framework.ui.xlistview.AccordionListView;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_PlayCtrl;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 我的下载：已下载和正在下载两页。已下载的可播放、批量编辑；正在下载的点击暂停或继续。
 * 在页面上时监听下载管理的变化并刷新两个列表。
 */
public class VCMyMusicDownLoad extends LVCBase implements View.OnClickListener, AdapterView.OnItemClickListener,
		RadioGroup.OnCheckedChangeListener, OnUIChangedListener, ItemClickListener {
	public static final String TAG = VCMyMusicDownLoad.class.getSimpleName();

	AccordionListView doneList = null;
	AccordionListView doingList = null;
	DownloadingAdapter doneAdapter = null;
	/**
	 * Both adapters are null while the page is not entered, so code that uses them must check for
	 * null or run only while the page is shown.
	 */
	DownloadListAdapter doingAdapter = null;

	public VCMyMusicDownLoad(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * 从下载管理重新取两个列表：已完成的任务和全部任务
	 */
	final void reloadTasks() {
		// The null checks make an update that arrives after exit do nothing. Each list is copied,
		// so the adapters never hold the manager's own lists, and the doing list is a
		// CopyOnWriteArrayList, which can be iterated while it changes.
		if (doneAdapter != null) {
			doneAdapter.setItems(new ArrayList<DownloadTask>(DownloadManagerHelper.getDownloadTasks()));
		}
		if (doingAdapter != null) {
			doingAdapter.setDownloadTasks(new CopyOnWriteArrayList<DownloadTask>(DownloadManagerHelper.getTaskList()));
		}
	}

	@Override
	public void onTasksUpdated(int type, DownloadTask... tasks) {
		// type and tasks are ignored; any change reloads both lists in full.
		reloadTasks();
	}

	@Override
	public void onMessage(int reason) {
	}

	@Override
	public void onItemAction(int viewType, String commandId, String sessionId, AdapterView<?> parent, View itemView,
			int pos) {
		int id = itemView.getId();
		if (id == R.id.vc_download_back) {
			SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
		} else if (id == R.id.vc_download_playall) {
			// Plays the completed list from its first song; an empty or missing list only shows a
			// toast.
			ArrayList<DbTable> songs = doneAdapter == null ? null : doneAdapter.getSongResources();
			if (songs != null && songs.size() > 0) {
				Tool_PlayCtrl.getInstance().setPlayList(songs, 0);
			} else {
				Tool_Dialog.getInstance().showToast(R.string.mymusic_empty_playall);
			}
		} else if (id == R.id.vc_download_edit) {
			SlidingMenuHelper.postUiMessage(1, R.id.VCMyMusicDownloadEdit, null, null, null, R.id.id_main_panel);
		} else if ("done".equals(commandId)) {
			// doneAdapter is used here without a null check, so this branch relies on the page
			// being entered; an out-of-range position is ignored.
			ArrayList<DbTable> songs = doneAdapter.getSongResources();
			if (songs != null && pos >= 0 && pos < songs.size()) {
				Tool_PlayCtrl.getInstance().setPlayList(songs, pos);
			}
		} else if ("doing".equals(commandId)) {
			int taskId = doingAdapter.getTaskId(pos);
			DownloadTask task = (DownloadTask) doingAdapter.getItem(pos);
			// Nothing happens when the adapter reports -1 or has no task at the position;
			// otherwise the task's state decides between pauseTask and processTask.
			if (task != null && taskId != -1) {
				// 3 已暂停、4 下载失败：继续；其他：暂停
				if (task.getState() == 3 || task.getState() == 4) {
					DownloadManagerHelper.pauseTask(taskId);
				} else {
					DownloadManagerHelper.processTask(taskId);
				}
			}
		}
	}

	@Override
	public void onEvent(UIEvent event) {
		switch (event.type) {
		case R.id.VCMyMusicDownLoad:
			switch (event.code) {
			case 8:
				LogUtil.debug(TAG, "VC准备进入");
				break;
			case 9:
				LogUtil.debug(TAG, "VC已经进入");
				SlidingMenuHelper.closeMenu();
				// Fresh adapters are built on every entry and filled before addUIListener, so no
				// update can arrive before they exist.
				doneAdapter = new DownloadingAdapter(context, doneList);
				doneList.setAdapter(doneAdapter);
				doingAdapter = new DownloadListAdapter(context, doingList);
				doingList.setAdapter(doingAdapter);
				reloadTasks();
				DownloadManagerHelper.getInstance().addUIListener(this);
				break;
			case 12:
				LogUtil.debug(TAG, "VC准备退出");
				break;
			case 13:
				LogUtil.debug(TAG, "VC已经退出");
				// The listener is removed first, and clearing the adapters then drops their lists;
				// a callback already under way finds them null and does nothing.
				DownloadManagerHelper.getInstance().removeUIListener(this);
				doneAdapter = null;
				doingAdapter = null;
				SlidingMenuHelper.openMenu();
				break;
			}
			break;
		}
	}

	@Override
	public void init() {
		super.init();
		applySkin();
		findViewById(R.id.vc_download_back).setOnClickListener(this);
		findViewById(R.id.vc_download_playall).setOnClickListener(this);
		findViewById(R.id.vc_download_edit).setOnClickListener(this);
		((RadioGroup) findViewById(R.id.vc_download_tabs)).setOnCheckedChangeListener(this);
		doneList = (AccordionListView) findViewById(R.id.vc_download_done_list);
		doneList.setOnItemClickListener(this);
		doingList = (AccordionListView) findViewById(R.id.vc_download_doing_list);
		doingList.setOnItemClickListener(this);
		((RadioGroup) findViewById(R.id.vc_download_tabs)).check(R.id.vc_download_tab_done);
	}

	@Override
	public void release() {
		applySkin();
	}

	public void applySkin() {
		setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
		findViewById(R.id.vc_download_title_bar).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
		findViewById(R.id.vc_download_back).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));
		findViewById(R.id.vc_download_playall).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_utilbar"));
		findViewById(R.id.vc_download_edit).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_utilbar"));
	}

	/**
	 * 只显示当前页的列表
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checked ID other than the done tab shows the doing list.
		boolean done = checkedId == R.id.vc_download_tab_done;
		doneList.setVisibility(done ? View.VISIBLE : View.GONE);
		doingList.setVisibility(done ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list that raised the click sets the tag: doneList gives "done" and any other list
		// gives "doing".
		Tool_MonkeyClick.getInstance().onClick(0, parent == doneList ? "done" : "doing", null, parent, view, position,
				this);
	}
}
