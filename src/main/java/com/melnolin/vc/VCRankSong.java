/*
 * Shows one ranking's song list. An entry event carries the ranking row, which decides whether the
 * DmFileList model, keyed by the row's rankid, is kept or replaced. The entered event attaches a
 * SongInfoAdapter2 and starts the first load, unless the only-wifi preference blocks it. Results
 * come back through onDataChanged, which refreshes the list, drops the loading footer once the
 * model reports its end, and restores the remembered scroll position; a failed first load shows
 * the retry panel instead. Stopping a scroll with the footer in view asks for the next page, and
 * clicks reach onItemAction through Tool_MonkeyClick.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.adapter.SongInfoAdapter2;
import com.melnolin.datamodel.DmFileList;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.framework.ui.xlistview.AccordionListView;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.NetworkMonitor;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;
import com.melnolin.tool.Tool_PlayCtrl;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 类描述：排行榜页面 
 */
public class VCRankSong extends LVCBase implements OnClickListener,
		OnScrollListener, OnItemClickListener, ItemClickListener
{
	public static final String TAG = VCRankSong.class.getSimpleName();
	private AccordionListView listView = null;
	SongInfoAdapter2 adapter = null;
	/**
	 * Index of the top visible row, recorded only during user scrolling; -1 means there is nothing
	 * to restore. It is kept across exit and re-entry for the same ranking, so onDataChanged can
	 * scroll back to it.
	 */
	int firstVisiblePosition = -1;
	/**
	 * Index of the last visible row as of the latest onScroll; onScrollStateChanged compares it
	 * with the adapter count to detect that the footer row is in view.
	 */
	int lastVisibleIndex;
	/**
	 * Ranking row from the last entry event; its rankid decides whether songListModel is reused.
	 */
	DbTable rankData = null;
	DmFileList songListModel = null;
	/**
	 * Set again on every entry event and cleared by the first successful load that restores the
	 * position, so later page loads don't make the list jump.
	 */
	boolean firstLoad = true;
	TextView titleView = null;
	View footerView = null;
	/**
	 * True while footerView is not in the list; addFooter acts only in this state, so the footer
	 * is never added twice.
	 */
	boolean footerDetached = true;
	FrameLayout buttonContainer = null;
	View errorView = null;
	/**
	 * Latest scroll state; onScroll uses it to tell user scrolling apart from position changes
	 * made by setSelection or by layout.
	 */
	int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

	
	public VCRankSong(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
	}
	
	// 绑定数据
	private void bindRankData(Object data)
	{
		// Null or non-DbTable data leaves the previous ranking and model untouched. The first
		// ranking always gets a new model, replacing the one made in init. A different rankid gets
		// a new model and forgets the old scroll position, while the same rankid keeps both, so
		// the list reopens where it was left.
		if (data != null && data instanceof DbTable)
		{
			DbTable resultItem = (DbTable) data;

			if (rankData == null)
			{
				songListModel = new DmFileList("306", this);
			}
			else
			{
				if (!rankData.getValue("rankid").equals(resultItem.getValue("rankid")))
				{
					firstVisiblePosition = -1;
					songListModel = new DmFileList("306", this);
				}
			}
			rankData = resultItem;
			titleView.setText("" + rankData.getValue("rankname"));
			// The sub key is set on every bind, including when the existing model is kept.
			songListModel.setSubKey(resultItem.getValue("rankid"));
		}
	}

	// remove footer
	private void removeFooter()
	{
		// Marks the footer as detached so that a later addFooter adds one again; the old
		// footerView reference is kept.
		if (null != footerView)
		{
			footerDetached = true;
			listView.removeFooterView(footerView);
		}
	}

	// add footer
	private void addFooter()
	{
		if (footerDetached)
		{
			footerDetached = false;
			// A new footer is inflated on each re-attach rather than reusing the view that was
			// removed.
			footerView = inflate(context, R.layout.common_footer, null);
			listView.addFooterView(footerView);
		}
	}

	// 网络出错
	private void showRetryView()
	{
		// errorView is non-null only while it sits in buttonContainer, because removeErrorView
		// clears the reference when it removes the panel. So the panel is added to the container
		// only when it was just inflated here; otherwise it is reconfigured in place.
		boolean detached = true;

		if (errorView == null) {
			detached = false;
			errorView = inflate(context, R.layout.common_error_1, null);
		}

		errorView.findViewById(R.id.error_retry).setVisibility(VISIBLE);
		errorView.findViewById(R.id.error_retry).setOnClickListener(this);

		errorView.findViewById(R.id.error_network).setVisibility(INVISIBLE);

		if (!detached)
		{
			buttonContainer.addView(errorView);
		}
	}

	// 确认使用网络
	private void showWifiSettingView()
	{
		// Same reuse rule as showRetryView, but here the retry button is hidden and the
		// network-confirm part with its OK button is shown.
		boolean detached = true;

		if (errorView == null) {
			detached = false;
			errorView = inflate(context, R.layout.common_error_1, null);
		}

		errorView.findViewById(R.id.error_retry).setVisibility(INVISIBLE);
		LinearLayout wifiLayout = (LinearLayout) errorView
				.findViewById(R.id.error_network);
		wifiLayout.setVisibility(VISIBLE);

		wifiLayout.findViewById(R.id.error_network_ok).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context,
						"selector_common_button2"));
		wifiLayout.findViewById(R.id.error_network_ok).setOnClickListener(this);

		if (!detached)
		{
			buttonContainer.addView(errorView);
		}
	}
	
	// 移除网络显示
	private void removeErrorView()
	{
		// Clearing the reference is what makes the next show call inflate and attach a fresh
		// panel.
		if (null != errorView)
		{
			buttonContainer.removeView(errorView);
			errorView = null;
		}
	}
	
	public void applySkin()
	{
		setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));

		findViewById(R.id.rank_title_layout).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
		
		findViewById(R.id.rank_title).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_title_bg"));
		findViewById(R.id.rank_back).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));

		findViewById(R.id.rank_splitline).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));
		findViewById(R.id.rank_addall).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_utilbar"));
		findViewById(R.id.rank_menu).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_utilbar"));
		findViewById(R.id.rank_play_all).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_button_playall"));
		findViewById(R.id.rank_batdeal).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_button_batdeal"));
	}

	@Override
	public void onDataChanged(int action, int arg_1, int arg_2)
	{
		// Results that arrive after exit, when the adapter has been dropped, are ignored.
		if (null == adapter)
		{
			return;
		}
		if (arg_2 == DataModelListener.RET_SUCCESS)
		{
			// The footer is removed only once the model reports its end, so it stays as the
			// load-more row while more pages remain.
			if (songListModel.isEndReached())
			{
				removeFooter();
			}
			songListModel.updateCount();
			adapter.resetChecked();
			adapter.notifyDataSetChanged();

			// The position is restored once per entry. For example, leaving with row 15 at the top
			// and re-entering the same ranking scrolls back to row 15 when the first result
			// arrives.
			if (firstLoad && firstVisiblePosition > -1)
			{
				firstLoad = false;
				listView.setSelection(firstVisiblePosition);
			}
		}
		else if (action == 1073741824)
		{
			// Only a failure of the action used for first loads and retries shows this panel; a
			// failed load-more, sent from onScrollStateChanged with another action, shows nothing.
			showRetryView();
		}
	}

	@Override
	public void onItemAction(int group, String name, String key, AdapterView<?> parent, View view, int position)
	{
		final int id = view.getId();
		if (id == R.id.rank_back) {
			SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
		} else if ("item".equals(name)) {
			LogUtil.error(TAG, "单击了Item:" + position);
			if (null != listView) {
				// List positions count header rows, so the header count is subtracted before
				// indexing the model's items. Positions outside the item range, such as the footer
				// row, are ignored.
				position -= listView.getHeaderViewsCount();

				if (null != adapter && null != songListModel)
				{
					CopyOnWriteArrayList<DbTable> list = songListModel.getSubItems();

					if (null != list && position < list.size() && position >= 0)
					{
						DbTable item = list.get(position);
						if (null != item)
						{
							// Only a status value of "1" starts playback, using the whole ranking
							// as the play list and starting at the tapped song. Any other status
							// shows a toast and logs the item through logSongShare.
							if ("1".equals(item.getValue("status")))
							{
								Tool_PlayCtrl.getInstance().setPlayList(list, position);
							}
							else
							{
								Tool_Dialog.getInstance().showToast("无版权");
								Tool_Log.getInstance().logSongShare(item);
							}
						}
					}
				}
			}
		} else if (id == R.id.rank_addall) {// 播放全部
			LogUtil.error(TAG, "单击了<播放全部>");

			if (null != adapter && null != songListModel)
			{
				// Play-all checks only the first item's status, then plays the whole list from
				// index 0.
				DbTable item = (DbTable) adapter.getItem(0);

				if (null != item)
				{
					if ("1".equals(item.getValue("status")))
					{
						Tool_PlayCtrl.getInstance().setPlayList(songListModel.getSubItems(), 0);
					}
					else
					{
						Tool_Dialog.getInstance().showToast("无版权");
						Tool_Log.getInstance().logSongShare(item);
					}
				}
			}

		} else if (id == R.id.rank_menu) {// 编辑
			LogUtil.error(TAG, "单击了<编辑>");
			// Opens the edit page with the song list model as the message data.
			SlidingMenuHelper.postUiMessage(1,
					R.id.VCCommonEdit, null, null, songListModel,
					R.id.id_main_panel);

		} else if (id == R.id.error_retry) {// 重试
			removeErrorView();
			songListModel.loadData(1073741824, 0);
		} else if (id == R.id.error_network_ok) {// 确认使用网络
			// Confirming turns the only-wifi preference off, so later entries no longer stop at
			// the network panel, and then retries the first load.
			PrefsStore.getInstance().putBoolean("setting_onlywifi", false);
			removeErrorView();
			songListModel.loadData(1073741824, 0);
		}
	}

	@Override
	public void onEvent(UIEvent event)
	{
		switch (event.type) // 依据事件类型分类处理
		{
		case R.id.VCRankSong:
		{
			switch (event.code)
			{
			case 8: // VC准备进入
				LogUtil.debug(TAG, "VC准备进入");
				// The entry event only prepares state: it re-arms the position restore and binds
				// the ranking before any adapter exists.
				firstLoad = true;
				bindRankData(event.data);
				break;
			case 9: // VC已经进入
			{
				LogUtil.debug(TAG, "VC已经进入");
				// A new adapter is built on every entry over the current model; until this point
				// onDataChanged ignores results.
				adapter = new SongInfoAdapter2(context, listView, songListModel);

				adapter.resetChecked();
				listView.setAdapter(adapter);

				// When the only-wifi preference is set and NetworkMonitor.networkType is not 4, no
				// request is made and the network panel waits for confirmation.
				if (PrefsStore.getInstance().getBoolean("setting_onlywifi") && NetworkMonitor.networkType != 4) {
					showWifiSettingView();
				} else {
					songListModel.loadData(1073741824, 0);
				}
			}
				break;
			case 12: // VC准备退出
				LogUtil.debug(TAG, "VC准备退出");
				break;
			case 13: // VC已经退出
			{
				LogUtil.debug(TAG, "VC已经退出");

				// Exit resets the page for the next entry: the error panel goes, the loading
				// footer returns, and an adapter without a model replaces the real one so the list
				// shows nothing. The model and the scroll position are kept for bindRankData to
				// reuse.
				removeErrorView();
				addFooter();

				if (null != adapter) {
					adapter.clear();
					adapter = null;
					listView.setAdapter(new SongInfoAdapter2(context, listView, null));
				}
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

	@Override
	public void init()
	{
		super.init();
		applySkin();

		buttonContainer = (FrameLayout) findViewById(R.id.rank_fl);
		listView = (AccordionListView) findViewById(R.id.rank_list);
		addFooter();

		titleView = (TextView) findViewById(R.id.rank_txt);
		findViewById(R.id.rank_back).setOnClickListener(this);
		findViewById(R.id.rank_addall).setOnClickListener(this);
		findViewById(R.id.rank_menu).setOnClickListener(this);

		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		
		// Default model, so songListModel is not null before the first entry; bindRankData
		// replaces it when the first ranking arrives.
		songListModel = new DmFileList("306", this);
	}
	
	@Override
	public void release()
	{
		applySkin();
	}

	@Override
	public void onClick(View v)
	{
		// Clicks go to Tool_MonkeyClick with this page as the listener; onItemAction then branches
		// on the view id.
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Row taps carry the name "item", which onItemAction checks right after the back button.
		Tool_MonkeyClick.getInstance().onClick(0, "item", null, parent, view, position, this);
	}

	@Override
	public void onScroll(AbsListView view, int startIndex, int visCount, int count)
	{
		// Only user-driven scrolling updates the remembered top row, so setSelection during a
		// restore does not overwrite it.
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				|| scrollState == OnScrollListener.SCROLL_STATE_FLING)
		{
			firstVisiblePosition = startIndex;
		}
		// Example: a first visible row of 12 with 9 visible rows gives a last index of 20.
		lastVisibleIndex = startIndex + visCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state)
	{
		scrollState = state;

		if (null != songListModel && null != adapter)
		{
			// With 20 songs and no header, index 20 is the footer row. So stopping with the footer
			// in view, while more pages remain, asks the model for the next page.
			if (lastVisibleIndex == adapter.getCount() && state == SCROLL_STATE_IDLE && !songListModel.isEndReached())
			{
				songListModel.loadData(536870912, 0);
			}
		}
	}

}
