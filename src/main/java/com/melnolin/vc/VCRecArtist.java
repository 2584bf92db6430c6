/*
 * Shows a paged list of recommended singers, backed by one DmFileList created in init. The entered
 * event attaches a SingerAdapter3 and routes scrolling through a BCacheScrollListener. That
 * listener takes its cache from the application and reports back through onListScrollState and
 * onListScroll. The entered event then starts the first load, unless the only-wifi preference
 * blocks it. onDataChanged refreshes the list and restores the remembered position, while a failed
 * first load shows the retry panel. Tapping a singer opens the detail page with a copy of that
 * singer's row, and the exited event drops the adapter and restores the footer.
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
import android.widget.ListView;

import com.melnolin.OMApplication;
import com.melnolin.R;
import com.melnolin.adapter.SingerAdapter3;
import com.melnolin.datamodel.DmFileList;
import com.melnolin.framework.bcache.BCacheManager;
import com.melnolin.framework.bcache.BCacheScrollListener;
import com.melnolin.framework.bcache.CacheManagerProvider;
import com.melnolin.framework.bcache.ScrollCallback;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.NetworkMonitor;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;

/**
 * 类描述：推荐中的歌手页面
 */
public class VCRecArtist extends LVCBase implements OnClickListener, OnItemClickListener, CacheManagerProvider,
		ScrollCallback, ItemClickListener
{
	public static final String TAG = VCRecArtist.class.getSimpleName();
	private ListView listView = null;
	SingerAdapter3 adapter = null;
	DmFileList artistList = null;

	View footerView = null;

	/**
	 * Top visible row recorded during user scrolling; -1 means there is no position to restore.
	 */
	int selectedPosition = -1;
	FrameLayout buttonContainer = null;
	int lastVisibleIndex;

	View errorView = null;

	/**
	 * Starts true and nothing in this class sets it back to true, so the position restore in
	 * onDataChanged runs at most once.
	 */
	boolean firstLoad = true;
	boolean footerDetached = true;
	int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

	public VCRecArtist(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
	}

	// 删除脚注
	private void removeFooter()
	{
		if (null != footerView)
		{
			footerDetached = true;
			listView.removeFooterView(footerView);
		}
	}

	// 增加脚注
	private void addFooter()
	{
		if (footerDetached)
		{
			footerDetached = false;
			footerView = inflate(context, R.layout.common_footer, null);
			listView.addFooterView(footerView);
		}
	}

	// 网络出错
	private void showRetryView()
	{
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

	private void removeErrorView()
	{
		if (null != errorView)
		{
			buttonContainer.removeView(errorView);
			errorView = null;
		}
	}

	@Override
	public BCacheManager getCacheManager()
	{
		// Supplies the application's cache manager to the BCacheScrollListener created on entry.
		return OMApplication.getInstance().getCacheManager();
	}

	@Override
	public void onDataChanged(int action, int arg_1, int arg_2)
	{
		// Results that arrive after exit, when adapter is null, are ignored.
		if (null == adapter)
		{
			return;
		}
		if (arg_2 == DataModelListener.RET_SUCCESS)
		{
			// The footer is removed after every successful load, whether or not more data remains.
			removeFooter();
			artistList.updateCount();
			adapter.notifyDataSetChanged();

			if (firstLoad)
			{
				firstLoad = false;
				if (selectedPosition >= 0)
				{
					listView.setSelection(selectedPosition);
				}
			}
		}
		else if (action == 1073741824)
		{
			// Only a failure of the action used for first loads and retries shows the retry panel.
			showRetryView();
		}
	}

	@Override
	public void onItemAction(int group, String name, String key, AdapterView<?> parent, View view, int position)
	{
		final int id = view.getId();
		if (id == R.id.artist_back) {
			SlidingMenuHelper.postUiMessage(2, -1, null, null, artistList, R.id.id_main_panel);
		} else if ("item".equals(name)) {//条目点击
			// The position is checked against the model count, so taps on the footer row do
			// nothing. The detail page receives a copy of the row rather than the row itself.
			if (null != artistList && position >= 0 && position < artistList.getCount()) {
				SlidingMenuHelper.postUiMessage(1, R.id.VCRecArtistDetail, null, null, artistList.getSubItem(position).copy(), R.id.id_main_panel);
			}
		} else if (id == R.id.error_retry) { //重试
			removeErrorView();
			artistList.loadData(1073741824, 0);
		} else if (id == R.id.error_network_ok) { //确认使用网络
			// Turns the only-wifi preference off before retrying, so the network panel is skipped
			// on later entries.
			PrefsStore.getInstance().putBoolean("setting_onlywifi", false);
			removeErrorView();
			artistList.loadData(1073741824, 0);
		}
	}
	
	@Override
	public void onListScrollState(AbsListView view, int state)
	{
		// Called back by the BCacheScrollListener set on entry; the stored state lets onListScroll
		// tell user scrolling apart from other position changes.
		scrollState = state;
	}

	@Override
	public void onListScroll(AbsListView view, int startIndex, int visCount, int count)
	{
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				|| scrollState == OnScrollListener.SCROLL_STATE_FLING)
		{
			// Only user-driven scrolling updates the position that the first load restores.
			selectedPosition = startIndex;
		}
		// Example: a first visible row of 5 with 8 visible rows gives 12.
		lastVisibleIndex = startIndex + visCount - 1;
	}

	@Override
	public void onEvent(UIEvent event)
	{
		switch (event.type) // 依据事件类型分类处理
		{
		case R.id.VCRecArtist:
		{
			switch (event.code)
			{
			case 8: // VC准备进入
				LogUtil.debug(TAG, "VC准备进入");
				break;
			case 9: // VC已经进入
			{
				LogUtil.debug(TAG, "VC已经进入");

				// Each entry logs a page view through Tool_Log.
				Tool_Log.getInstance().logPageView("1.3");

				// The adapter and the scroll listener are rebuilt on every entry over the same
				// model; until then onDataChanged ignores results.
				adapter = new SingerAdapter3(context, artistList);

				listView.setOnScrollListener(new BCacheScrollListener(this, this, adapter));
				listView.setAdapter(adapter);

				// When the only-wifi preference is set and NetworkMonitor.networkType is not 4, no
				// request is sent until the network panel is confirmed.
				if (PrefsStore.getInstance().getBoolean("setting_onlywifi") && NetworkMonitor.networkType != 4) {
					showWifiSettingView();
				} else {
					artistList.loadData(1073741824, 0);
				}
			}
				break;
			case 12: // VC准备退出
				LogUtil.debug(TAG, "VC准备退出");
				break;
			case 13: // VC已经退出
				LogUtil.debug(TAG, "VC已经退出");

				// Exit removes the error panel, restores the loading footer and swaps in an
				// adapter without a model so the list shows nothing; artistList keeps its data.
				removeErrorView();

				addFooter();

				if (null != adapter)
				{
					adapter.clear();
					adapter = null;
					listView.setAdapter(new SingerAdapter3(context, null));
				}
				break;
			case 15:
				LogUtil.debug(TAG, "VC冷冻进入");
				// For event code 15, only the existing adapter is refreshed and no new load
				// starts.
				if (null != adapter)
				{
					adapter.notifyDataSetChanged();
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

	public void applySkin()
	{
		setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));

		findViewById(R.id.artist_list_bottom).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));

		findViewById(R.id.artist_title).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_title_bg"));
		findViewById(R.id.artist_back).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));

		findViewById(R.id.artist_splitline).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));
	}

	@Override
	public void init()
	{
		super.init();
		applySkin();

		findViewById(R.id.artist_back).setOnClickListener(this);

		buttonContainer = (FrameLayout) findViewById(R.id.artist_fl);
		listView = (ListView) findViewById(R.id.artist_list);
		addFooter();

		listView.setOnItemClickListener(this);

		// The model is created once here, with list type 1 and pages of 30, and is reused across
		// every entry.
		artistList = new DmFileList("352", "00", this);
		artistList.setListType(1);
		artistList.setPageSize(30);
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
		// on the view id, or on the name "item" for row taps.
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Tool_MonkeyClick.getInstance().onClick(0, "item", null, parent, view, position, this);
	}
}
