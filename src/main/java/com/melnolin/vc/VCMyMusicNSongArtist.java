/*
 * Shows artist rows from a DmNSong data manager in a list controller that calls setAdapter and
 * addFooterView on itself. init creates the data manager and a footer whose children start hidden.
 * loadAdapter, which needs init first, clears the data, binds a SingerAdapter2 and starts a load;
 * onDataChanged then redraws the rows or shows a no-data text. Row clicks tagged "item" post the
 * chosen artist to the main panel from onItemAction. VCMyMusicNSong calls loadAdapter,
 * resetAdapter, refresh and refreshLater.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.adapter.SingerAdapter2;
import com.melnolin.datamodel.DmNSong;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.local.LocalSongManager;
import com.melnolin.tool.SlidingMenuHelper;

public class VCMyMusicNSongArtist extends LVVCBase implements View.OnClickListener,
		AdapterView.OnItemClickListener, ItemClickListener {

	public static final String TAG = VCMyMusicNSongArtist.class.getSimpleName();

	// 歌手适配器
	SingerAdapter2 adapter = null;

	// 数据管理器
	DmNSong dataManager = null;

	// footer视图是否尚未添加
	boolean footerPending = true;

	// footer视图及其中的加载中视图、空数据提示
	View footerView = null;
	View loadingView = null;
	TextView emptyText = null;

	// 构造方法
	public VCMyMusicNSongArtist(Context context) {
		super(context);
		setCacheColorHint(Color.TRANSPARENT);
		setDivider(null);
		setFadingEdgeLength(0);
	}

	// 显示加载中的底部视图
	private void showLoading() {
		// This private method is called only from init, so the footer is attached once with both
		// children hidden. A later call would show the progress bar.
		if (footerPending) {
			// 条件满足时认为listview目前没有添加footer视图
			footerPending = false;
			footerView = View.inflate(context, R.layout.nfooterview, null);
			loadingView = footerView.findViewById(R.id.footerProgressBar);
			emptyText = (TextView) footerView.findViewById(R.id.txtEmpty);
			loadingView.setVisibility(View.INVISIBLE);
			emptyText.setVisibility(View.INVISIBLE);
			addFooterView(footerView);
		} else if (loadingView != null) {
			// 条件满足时认为listview目前已经添加footer视图
			loadingView.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.INVISIBLE);
		}
	}

	// 加载适配器
	public void loadAdapter() {
		dataManager.clearSongs();
		dataManager.updateCount();
		adapter = new SingerAdapter2(context, dataManager);
		setAdapter(adapter);
		dataManager.loadData(1073741824, 1);

	}

	/**
	 * 数据回调
	 * 
	 * @param state
	 *            返回数据状态
	 */
	@Override
	public void onDataChanged(int type, int dataType, int state) {

		// After resetAdapter, adapter is null and results are dropped. Any non-success state shows
		// the no-data text in the footer.
		if (adapter != null) {
			switch (state) {
			case DataModelListener.RET_SUCCESS: {
				if (loadingView != null) {
					loadingView.setVisibility(View.INVISIBLE);
					emptyText.setVisibility(View.INVISIBLE);
				}
				dataManager.updateCount();
				adapter.notifyDataSetChanged();
				break;
			}

			// 暂无数据
			default: {
				if (loadingView != null) {
					loadingView.setVisibility(View.INVISIBLE);
					emptyText.setVisibility(View.VISIBLE);
					emptyText.setText("暂无数据");
				}
				break;
			}
			}

		}
	}

	@Override
	public void onItemAction(int eventType, String item, String extra,
			AdapterView<?> parent, View view, int position) {
		// Only row clicks carry the "item" tag; onClick passes null. The position must also map to
		// a song in dataManager before the artist is posted.
		if (item != null && "item".equals(item)
				&& dataManager.getSong(position) != null) {
			SlidingMenuHelper.postUiMessage(1,
					R.id.vc_mymusic_nsongs, null, null,
					dataManager.getSong(position), R.id.id_main_panel);
		}
	}

	@Override
	public void onEvent(UIEvent event) {
	}

	public void decrementSongCount(String id) {
		if (dataManager == null) {
			return;
		}
		// Matches id against the "singerid" column and lowers that row's "songcount" by one, so
		// "5" becomes "4". "0", null or empty stay unchanged, and a non-numeric count makes
		// Integer.parseInt throw NumberFormatException. No redraw is triggered.
		DbTable obj = dataManager.findSong(id, "singerid");
		if (obj == null) {
			return;
		}
		String count = obj.getValue("songcount");
		if (count != null && count.length() > 0) {
			int intCount = Integer.parseInt(count);
			if (intCount > 0) {
				--intCount;
				obj.setValue("songcount", "" + intCount);
			}
		}
	}

	/* 初始化 */
	@Override
	public void init() {

		super.init();

		// 显示加载中视图
		showLoading();

		// loadAdapter uses dataManager without a check, so init must run first; the other data
		// methods return early while it is null.
		dataManager = new DmNSong(context, this);
		setOnItemClickListener(this);
	}

	/**
	 * 清除回收方法
	 */
	public void resetAdapter() {
		// With adapter null, onDataChanged and refreshLater do nothing until loadAdapter runs
		// again. An empty SingerAdapter2 is shown meanwhile.
		if (adapter != null) {
			adapter = null;
		}
		setAdapter(new SingerAdapter2(context, null));
	}

	/**
	 * 刷新当前列表
	 */
	public void refresh() {
		// Clears and recounts, redraws the empty list immediately, then starts the same load that
		// loadAdapter uses.
		if (dataManager != null) {
			dataManager.clearSongs();
			dataManager.updateCount();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			dataManager.loadData(1073741824, 1);
		}
	}


	/**
	 * 延迟刷新当前列表
	 */
	public void refreshLater() {
		if (adapter != null && dataManager != null) {
			// Only recounts and defers a redraw; unlike refresh, no data is reloaded.
			dataManager.updateCount();
			// 在消息队列里追加刷新消息
			MainThreadPoster.getInstance().post(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	public void loadLocal() {
		if (dataManager != null) {
			// Fills the data manager from LocalSongManager's local artists after clearing it. It
			// neither loads nor redraws the list.
			dataManager.clearSongs();
			dataManager.updateCount();
			dataManager.addSongs(LocalSongManager.getLocalArtists());
		}
	}

	@Override
	public void onClick(View view) {
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view,
				-1, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tags row clicks "item" so onItemAction can tell them from button clicks.
		Tool_MonkeyClick.getInstance().onClick(0, "item", null, parent, view,
				position, this);
	}
}
