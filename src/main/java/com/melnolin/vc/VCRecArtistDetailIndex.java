/*
 * Shows a singer's songs in an accordion list under a header with the cover image and the song and
 * album totals. init inflates the header and footer and creates the song model, so it must run
 * before loadSinger. loadSinger keys that model by singer id, fills each total from the singer
 * record or, when the record has none, requests it through its own DmSongDetail model, starts the
 * cover image load and requests the first page. All three models report to onDataChanged, which
 * tells them apart by modelType: 12 and 13 for the totals, any other value for the song list. The
 * view is its own scroll listener, remembering the position and fetching further pages.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.adapter.AccordionSongAdapter;
import com.melnolin.datamodel.DmFileList;
import com.melnolin.datamodel.DmSongDetail;
import com.melnolin.framework.core.ImageAsyncLoader;
import com.melnolin.framework.core.ImageCache;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.Tool_Log;
import com.melnolin.tool.Tool_PlayCtrl;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.UrlBuilder;
import com.melnolin.vc.config.VCConfig;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 推荐歌手，歌手详情，歌曲
 */
public class VCRecArtistDetailIndex extends LVVCBase implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ItemClickListener {
    public static final String TAG = VCRecArtistDetailIndex.class.getSimpleName();
    /**
     * 歌曲适配类
     */
    AccordionSongAdapter adapter = null;

    /**
     * 歌手信息
     */
    DbTable singerInfo = null;

    /**
     * 滚动时记录的列表浏览位置
     */
    int selectedPosition = -1;

    /**
     * 歌手图标
     */
    ImageView coverImage = null;

    /**
     * 歌手歌曲总数统计
     */
    TextView songCountView = null;

    /**
     * 歌手专辑总数统计
     */
    TextView albumCountView = null;

    /**
     * ListView尾部布局
     */
    View footerView = null;

    /**
     * 歌曲列表数据模型类
     */
    DmFileList dataModel = null;

    /**
     * 是否移除了底部布局
     */
    boolean footerRemoved = true;

    /**
     * Set false by the first successful song load and not raised again in this class.
     */
    boolean firstLoad = true;

    View progressView = null;

    View hintView = null;

    /**
     * Created only when the singer record has no "songnum"; its reply is read in the modelType 12
     * branch.
     */
    DmSongDetail songModel = null;

    /**
     * Created only when the record has no "albumnum"; its reply is read in the modelType 13
     * branch.
     */
    DmSongDetail albumModel = null;

    /**
     * 边缘阴影部分
     */
    ImageView shadowView = null;

    public VCRecArtistDetailIndex(Context context) {
        super(context);
        // getDimension returns pixels as a float; the cast drops any fraction.
        setAccordionOffset((int)getResources().getDimension(R.dimen.jp_list_item_height));
        setCacheColorHint(0);
        setDivider(null);
        setFadingEdgeLength(0);
    }

    /**
     * 隐藏底部布局
     */
    private void hideFooter() {
        // Setting the flag makes the next showFooter inflate a new footer.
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
            // Footer already attached: switch it from the failure hint back to the progress
            // indicator.
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Frees cached images under VCConfig.msgCodeK, the session id the cover load uses, then resets
     * the adapter and sets it to null so onDataChanged ignores results until loadSinger builds a
     * new one; the empty adapter clears the rows.
     */
    public void reload() {
        ImageCache.getInstance().recycleBySessionId(VCConfig.msgCodeK);
        showFooter();

        if (adapter != null) {
            adapter.reset();
        }

        adapter = null;
        setAdapter(new AccordionSongAdapter(context, this, null));
    }

    @Override
    public void onDataChanged(int sourceId, int modelType, int what) {
        if (adapter != null) {
            // modelType 12 and 13 match the second argument of the song and album total requests
            // made in loadSinger.
            if (modelType == 12) {
                if (what == DataModelListener.RET_SUCCESS) {
                    // The total is read from the first record; with none, the text stays as it
                    // was.
                    DbTable tableInfo = songModel.getSong(0);

                    if (tableInfo != null) {
                        songCountView.setText("歌曲：" + tableInfo.getValue("singersongcount") + "首");
                    }
                }
            } else if (modelType == 13) {
                if (what == DataModelListener.RET_SUCCESS) {
                    DbTable tableInfo = albumModel.getSong(0);

                    if (tableInfo != null) {
                        albumCountView.setText("专辑：" + tableInfo.getValue("singeralbumcount") + "张");
                    }
                }
            } else {
                // Any other modelType is the song list.
                if (what == DataModelListener.RET_SUCCESS) {
                    if (dataModel.isEndReached()) {
                        hideFooter();
                    }
                    dataModel.updateCount();
                    adapter.refreshSelection();
                    adapter.notifyDataSetChanged();

                    if (firstLoad) {
                        firstLoad = false;
                        if (selectedPosition > -1) {
                            setSelection(selectedPosition);
                        }
                    }
                } else {
                    // A failed page swaps the spinner for the hint, if the footer exists.
                    if (progressView != null) {
                        progressView.setVisibility(View.INVISIBLE);
                        hintView.setVisibility(View.VISIBLE);
                    }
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
            if (adapter != null && dataModel != null) {
                // Example: with one header, a tap at list position 3 becomes song index 2.
                position = position - this.getHeaderViewsCount();// 去掉头部视图占用的位置
                CopyOnWriteArrayList<DbTable> items = dataModel.getSubItems();
                // Negative indices, as a tap on the header gives, and indices past the list end
                // are ignored.
                if (items != null && position < items.size() && position >= 0) {
                    DbTable item = items.get(position);
                    if (item != null) {
                        if(!"1".equals(item.getValue("status"))) {// 无播放权限
                            Tool_Dialog.getInstance().showToast("无版权");
                            Tool_Log.getInstance().logSongShare(item);
                        }else {
                            // The player receives the whole list with the tapped index, not just
                            // the one song.
                            Tool_PlayCtrl.getInstance().setPlayList(items, position);
                        }
                    }
                }
            }
        }
    }


    /**
     * Last visible row counted without headers. Example: one header and 20 songs put the footer at
     * list position 21; with 10 rows visible from 12, lastVisible is 12 + 10 - 1 - 1 = 20, equal
     * to adapter.getCount().
     */
    int lastVisible;

    int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * 加载歌手信息，将歌手id设给数据模型并请求其歌曲列表
     */
    public void loadSinger(DbTable modelInfo) {
        if (modelInfo == null) {
            selectedPosition = -1;
        } else if (singerInfo != null) {
            // A different singer id resets and replaces the song model and drops the saved
            // position; the same id keeps them.
            if (!singerInfo.getValue("singerid").equals(modelInfo.getValue("singerid"))) {
                selectedPosition = -1;

                if (dataModel != null) {
                    dataModel.reset();
                    dataModel = null;
                    dataModel = new DmFileList("302", this);
                }
            }
        }

        singerInfo = modelInfo;

        if (singerInfo != null) {
            dataModel.setSubKey(singerInfo.getValue("singerid"));
            // A non-empty "songnum" is shown at once; otherwise the modelType 12 reply fills the
            // text in later.
            String songCount = singerInfo.getValue("songnum");

            if (songCount != null && songCount.length() > 0) {
                songCountView.setText("歌曲：" + songCount + "首");
            } else {
                songModel = new DmSongDetail("125", singerInfo.getValue("singerid"), this);
                songModel.requestLoad(1073741824, 12);
            }

            // Same rule for the album total, with "albumnum" and modelType 13.
            String albumCount = singerInfo.getValue("albumnum");

            if (albumCount != null && albumCount.length() > 0) {
                albumCountView.setText("专辑：" + albumCount + "张");
            } else {
                albumModel = new DmSongDetail("126", singerInfo.getValue("singerid"), this);
                albumModel.requestLoad(1073741824, 13);
            }

            // The cover is loaded under VCConfig.msgCodeK so reload can free it; a false return
            // leaves a solid background color instead.
            if(!ImageAsyncLoader.getInstance().load(
                    coverImage,
                    UrlBuilder.getImageUrl("102", singerInfo.getValue("singerid"), "l_"),
                    UrlBuilder.buildImageUrl("102", singerInfo.getValue("singerid"), "l_"),
                    0,
                    VCConfig.msgCodeK,
                    true)) {
                coverImage.setBackgroundColor(getResources().getColor(R.color.singer_detail_top_cover_background_color));
            }
        }

        // A new adapter on every call, since the model may have been replaced above;
        // refreshSelection runs before it is attached.
        adapter = new AccordionSongAdapter(context, this, dataModel);
        adapter.refreshSelection();
        setAdapter(adapter);
        dataModel.requestLoad(1073741824, 0);
    }

    @Override
    public void onEvent(UIEvent event) {
    }

    @Override
    public void init() {
        super.init();
        // Header views must be in place before loadSinger, which writes the totals and cover into
        // them.
        View headerView = View.inflate(context, R.layout.recommend_singer_detail_songlist_header, null);
        addHeaderView(headerView);
        coverImage = (ImageView)headerView.findViewById(R.id.cover_detail_image);
        songCountView = (TextView)headerView.findViewById(R.id.singer_song_count_tv);
        albumCountView = (TextView)headerView.findViewById(R.id.singer_album_count_tv);
        shadowView = (ImageView)headerView.findViewById(R.id.common_item_shadow);
        shadowView.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_item_shadow_orange"));
        showFooter();
        dataModel = new DmFileList("302", this);
        setOnItemClickListener(this);
        setOnScrollListener(this);
    }

    @Override
    public void release() {
        // release only reloads the shadow drawable from the current skin.
        refreshShadow();
    }

    /**
     * 刷新边缘阴影部分
     */
    public void refreshShadow(){
        if(shadowView != null){
            shadowView.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_item_shadow_orange"));
        }
    }

    @Override
    public void onClick(View view) {
        Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tool_MonkeyClick.getInstance().onClick(0, "item", null, null, view, position, this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            // Only finger scrolls and flings move the remembered position.
            selectedPosition = firstVisibleItem;
        }

        lastVisible = firstVisibleItem + visibleItemCount - 1 - this.getHeaderViewsCount();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;

        // No page is requested once the model reports its end; otherwise one is requested when
        // scrolling stops with the footer as the last visible row.
        if (adapter != null && !dataModel.isEndReached()) {
            if (lastVisible == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                dataModel.requestLoad(536870912, 0);
            }
        }
    }
}
