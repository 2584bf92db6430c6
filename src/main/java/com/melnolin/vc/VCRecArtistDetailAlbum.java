/*
 * Shows one singer's albums as a paged list, loaded by a DmFileList model keyed by the singer id.
 * init creates the model and the footer, so it must run before loadSinger, which sets the key,
 * attaches a new AlbumAdapter and requests the first page. The model reports to onDataChanged,
 * which refreshes the list, drops the footer once the last page is in and restores the saved
 * scroll position on the first success. Scroll callbacks arrive through a BCacheScrollListener and
 * ask for the next page when scrolling stops with the footer as the last visible row.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.melnolin.OMApplication;
import com.melnolin.R;
import com.melnolin.adapter.AlbumAdapter;
import com.melnolin.datamodel.DmFileList;
import com.melnolin.framework.bcache.BCacheManager;
import com.melnolin.framework.bcache.BCacheScrollListener;
import com.melnolin.framework.bcache.CacheManagerProvider;
import com.melnolin.framework.bcache.ScrollCallback;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.tool.SlidingMenuHelper;

/**
 * 推荐歌手，歌手详情，专辑
 */
public class VCRecArtistDetailAlbum extends LVVCBase implements View.OnClickListener, AdapterView.OnItemClickListener, CacheManagerProvider, ScrollCallback, ItemClickListener {
    public static final String TAG = VCRecArtistDetailAlbum.class.getSimpleName();
    /**
     * 歌手信息
     */
    DbTable singerInfo = null;

    /**
     * 滚动时记录的列表浏览位置
     */
    int selectedPosition = -1;

    /**
     * ListView尾部布局
     */
    View footerView = null;

    /**
     * ListView的数据模型类
     */
    DmFileList dataModel = null;

    /**
     * 专辑列表的适配类
     */
    AlbumAdapter adapter = null;

    /**
     * 是否移除了底部布局
     */
    boolean footerRemoved = true;

    /**
     * Progress indicator inside the footer; it stays null until showFooter first inflates the
     * footer, which is why the code checks it before use.
     */
    View progressView = null;

    View hintView = null;

    /**
     * True from loadSinger until the first successful load, so the saved position is applied once
     * and later pages don't jump the list back.
     */
    boolean firstLoad = true;

    public VCRecArtistDetailAlbum(Context context) {
        super(context);
        setCacheColorHint(0);
        setDivider(null);
        setFadingEdgeLength(0);
    }

    /**
     * 隐藏底部布局
     */
    private void hideFooter() {
        // Setting the flag makes the next showFooter inflate and add a fresh footer instead of
        // reusing the removed one.
        if (footerView != null) {
            footerRemoved = true;
            removeFooterView(footerView);
        }
    }

    /**
     * 显示底部布局
     */
    private void showFooter() {
        if (footerRemoved) {
            footerRemoved = false;
            footerView = View.inflate(context, R.layout.list_footer, null);
            progressView = footerView.findViewById(R.id.item_progress);
            hintView = footerView.findViewById(R.id.item_gotoend);
            addFooterView(footerView);
        } else {
            // Footer already attached: only switch it back from the failure hint to the progress
            // indicator.
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public BCacheManager getCacheManager() {
        return OMApplication.getInstance().getCacheManager();
    }

    @Override
    public void onDataChanged(int sourceId, int modelType, int what) {
        // Results are skipped while no adapter is set, as after clearAdapter until loadSinger runs
        // again.
        if (adapter != null) {
            if (what == DataModelListener.RET_SUCCESS) {
                if (dataModel.isEndReached()) {
                    hideFooter();
                }
                dataModel.updateCount();
                adapter.notifyDataSetChanged();

                // Example: loading the same singer again after scrolling to row 12 keeps
                // selectedPosition at 12, so the first success jumps back to row 12.
                if (firstLoad) {
                    firstLoad = false;
                    if (selectedPosition > -1) {
                        setSelection(selectedPosition);
                    }
                }
            } else {
                // Any non-success result swaps the spinner for the hint, if the footer exists.
                if (progressView != null) {
                    progressView.setVisibility(View.INVISIBLE);
                    hintView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onItemAction(int accept, String nid, String sp, AdapterView<?> parent, View itemView, int position) {
        if (itemView.getId() == R.id.mainmenu_list_left_button) {// 弹出左侧菜单
            SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
        } else if(nid != null && "item".equals(nid)) {
            LogUtil.error(TAG, "你单击了<item>");
            if (dataModel != null) {
                if (position > -1 && position < dataModel.getCount()) {
                    SlidingMenuHelper.postUiMessage(1, R.id.recommend_singer_album_list_item, null, null, dataModel.getSubItem(position), R.id.id_main_panel);
                }
            }
        }
    }

    /**
     * Index of the last visible row, footer included. Example: 20 albums put the footer at index
     * 20; with 10 rows visible from index 11, lastVisible is 11 + 10 - 1 = 20, which equals
     * adapter.getCount() and triggers a page load once scrolling stops.
     */
    int lastVisible;

    int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    @Override
    public void onListScrollState(AbsListView view, int scrollState) {
        this.scrollState = scrollState;

        if (adapter != null && lastVisible == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            dataModel.requestLoad(536870912, 0);
        }
    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            // Callbacks while idle, such as those after setSelection, leave the remembered
            // position alone.
            selectedPosition = firstVisibleItem;
        }

        lastVisible = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * 加载歌手信息，将歌手id设给数据模型并请求其专辑列表
     */
    public void loadSinger(DbTable modelInfo) {
        firstLoad = true;

        // A null singer drops the saved position but keeps the model with its previous key.
        if (modelInfo == null) {
            selectedPosition = -1;
        } else if (singerInfo != null) {
            // A different singer id resets and replaces the model and drops the position; the same
            // id keeps both so the list can resume where it was.
            if (!singerInfo.getValue("singerid").equals(modelInfo.getValue("singerid"))) {
                selectedPosition = -1;
                if (dataModel != null) {
                    dataModel.reset();
                    dataModel = null;
                    dataModel = new DmFileList("312", this);
                }
            }
        }

        singerInfo = modelInfo;

        if (singerInfo != null) {
            dataModel.setSubKey(singerInfo.getValue("singerid"));
        }

        // Adapter and scroll listener are rebuilt on every call because the model may have been
        // replaced above.
        adapter = new AlbumAdapter(context, dataModel);
        setOnScrollListener(new BCacheScrollListener(this, this, adapter));
        setAdapter(adapter);
        dataModel.requestLoad(1073741824, 0);
    }

    @Override
    public void onEvent(UIEvent event) {


    }

    @Override
    public void init() {
        super.init();
        showFooter();
        dataModel = new DmFileList("312", this);
        setOnItemClickListener(this);
    }

    /**
     * Restores the footer and shows an empty adapter; with adapter null, onDataChanged skips
     * results until loadSinger runs again.
     */
    public void clearAdapter() {
        showFooter();

        if (adapter != null) {
            adapter = null;
        }

        setAdapter(new AlbumAdapter(context, null));
    }

    public void onLeave() {

    }

    @Override
    public void onClick(View view) {
        Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tool_MonkeyClick.getInstance().onClick(0, "item", null, null, view, position, this);
    }
}
