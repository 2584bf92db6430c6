/*
 * Shows one expandable song row with share, love, add-to-playlist, download and delete actions,
 * and tracks whether its song is loved. Clicks reach onItemAction through Tool_MonkeyClick, and
 * each action toggles the row in AccordionSongAdapter2 before acting. Expanding a row while logged
 * in starts a type 12 FolderModel query with this holder as listener, and onDataChanged sets
 * lovedSongId from the answer. The love button sends a type 8 or 9 request and switches the icon
 * at once. lovedSongId is one value per holder, so bind and onDataChanged compare it with the song
 * at the current position.
 */
package com.melnolin.holder;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.adapter.AccordionSongAdapter2;
import com.melnolin.custom.component.PlaylistPickDialog;
import com.melnolin.datamodel.FolderModel;
import com.melnolin.dl.DownloadManagerHelper;
import com.melnolin.dl.SongResource.ResourceQuality;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.datamodel.DataModelListener;
import com.melnolin.framework.storage.DeviceParams;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;
import com.melnolin.tool.UserSession;

public class SongItemHolder implements View.OnClickListener, ItemClickListener, DataModelListener {
    private static final String TAG = SongItemHolder.class.getSimpleName();
    private View rootView = null;
    private TextView infoText = null, extraInfoText = null, indexText = null;
    private Button toggleButton = null;
    /**
     * The loved icon and its label are always changed together: in bind, in onDataChanged and on a
     * love click.
     */
    ImageView loveIcon = null;
    TextView loveText = null;
    private int position;

    private Context context;
    private AccordionSongAdapter2 adapter;
    
    /**
     * Query started by showSelected for the bound song. It is replaced each time a new query
     * starts, with this holder removed as its listener, and it is read by the type 12 branch of
     * onDataChanged.
     */
    FolderModel pendingRequest = null;

    /**
     * Songid of the song this holder knows to be loved, or null when none is known.
     */
    private String lovedSongId = null;

    public SongItemHolder(Context context, AccordionSongAdapter2 adap) {
        this.context = context;
        this.adapter = adap;
    }

    public View getView() {
        return rootView;
    }

    /**
     * Receives the results of the FolderModel requests this holder starts. Types 8 and 9 come from
     * the love button and only show a toast. Type 12 comes from showSelected.
     */
    @Override
    public void onDataChanged(int modelId, int type, int result) {
        if (type == 8) {
            if (result == DataModelListener.RET_SUCCESS) {
                Tool_Dialog.getInstance().showToast("添加最爱成功");
            } else {
                Tool_Dialog.getInstance().showToast("添加最爱失败");
            }
        } else if (type == 9) {
            if (result == DataModelListener.RET_SUCCESS) {
                Tool_Dialog.getInstance().showToast("取消最爱成功");
            } else {
                Tool_Dialog.getInstance().showToast("取消最爱失败");
            }
        } else if (type == 12) {
            // For type 12, the loved song is cleared first. It is set again only when the response
            // confirms this song, so a failed or non-matching response leaves the row shown as not
            // loved.
            lovedSongId = null;
            
            if (pendingRequest != null && result == DataModelListener.RET_SUCCESS) {
                DbTable propertyElement = pendingRequest.getExtraItem(0);
                // The row is looked up at the position bound now, which may differ from the one
                // the query was sent for.
                DbTable item = (DbTable) adapter.getItem(position);
                if (propertyElement != null && item != null) {
                    // Only the query's first extra item is read. It counts when its pname equals
                    // the row's songid and its pvalue is "1". For a row with songid "A", pname "A"
                    // with pvalue "1" sets lovedSongId to "A", while pvalue "0" or pname "B"
                    // leaves it null.
                    String pname = propertyElement.getValue("pname");
                    String songid = item.getValue("songid");
                    if (pname != null && songid != null) {
                        if (pname.equals(songid) && "1".equals(propertyElement.getValue("pvalue"))) {
                            lovedSongId = songid;
                        }
                    }
                }
            }
            
            // The loved state is kept per song in this holder.
            if (isLoved((DbTable) adapter.getItem(position))) {
                loveIcon.setBackgroundResource(R.drawable.btn_loved);
                loveText.setText("不爱");
            } else {
                loveIcon.setBackgroundResource(R.drawable.btn_love);
                loveText.setText("最爱");
            }
        }
    }

    @Override
    public void onItemAction(int index, String petal, String huabanId, AdapterView<?> adapterView, View button, int position) {
        // Every case except the default toggles the row first and then acts at the given position.
        switch (button.getId()) {
            // When logged in (token status 0), a click on the row layout stores a jump target id
            // and the item in DeviceParams, then posts a UI message. Otherwise it only shows a
            // login toast.
            case R.id.ml_rsl_xlistitem_song_layout: {
                LogUtil.info(TAG, " <分享> ");
                adapter.toggleItem(position);
                if (UserSession.getTokenStatus() == 0) {// 已经是登陆状态
                    DeviceParams.getInstance().putInt("jumpretainid", R.id.VCMyMusicCloudList);
                    DeviceParams.getInstance().putObject("jumpretainparas", adapter.getItem(position));
                    SlidingMenuHelper.postUiMessage(1, R.id.main_down_layout_button2, null, null, null, R.id.id_main_panel);
                } else {
                    Tool_Dialog.getInstance().showToast("亲，需要登录哟！");
                }
                break;
            }
            case R.id.ml_rsl_xlistitem_song_favor: {
                LogUtil.info(TAG, " <Love> ");
                adapter.toggleItem(position);
                if (UserSession.getTokenStatus() == 0) {// 已经是登陆状态
                    // 处理最爱
                    DbTable item = (DbTable) adapter.getItem(position);
                    // The item is wrapped in a one-element array, because setSongs takes an array.
                    DbTable[] params = new DbTable[1];
                    params[0] = item;
                    if (params != null && params.length > 0) {
                        // Each love click makes a new FolderModel with this holder as listener, so
                        // its type 8 or 9 result arrives in onDataChanged. This model is not
                        // stored in pendingRequest.
                        FolderModel dataModel = new FolderModel("190", this);
                        dataModel.setSubKey("00");
                        dataModel.setSongs(params);
                        // The icon, text and loved song switch right away, before the request
                        // returns. The type 8 and 9 results only show a toast.
                        if (isLoved(item)) {
                            // 这里是取消最爱
                            dataModel.requestLoad(536870912, 9);
                            loveIcon.setBackgroundResource(R.drawable.btn_love);
                            loveText.setText("最爱");
                            lovedSongId = null;
                        } else {
                            // 这里是添加最爱
                            dataModel.requestLoad(536870912, 8);
                            loveIcon.setBackgroundResource(R.drawable.btn_loved);
                            loveText.setText("不爱");
                            // With a null item no songid is recorded, so a later bind shows the
                            // row as not loved.
                            lovedSongId = item != null ? item.getValue("songid") : null;
                        }
                    } else {
                        Tool_Dialog.getInstance().showToast("没有选中歌曲");
                    }
                } else {
                    Tool_Dialog.getInstance().showToast("亲，需要登录哟！");
                }
                break;
            }
            case R.id.ml_rsl_xlistitem_song_addsong: {
                LogUtil.info(TAG, " <添加> ");
                adapter.toggleItem(position);
                DbTable item = (DbTable) adapter.getItem(position);
                DbTable[] params = new DbTable[1];
                params[0] = item;
                // The dialog receives the adapter's current folder id and the one song to add.
                PlaylistPickDialog dlg = new PlaylistPickDialog(context);
                dlg.setFolderId(adapter.getCurrentFolderId());
                dlg.setSongs(params);
                dlg.show();
                break;
            }
            case R.id.ml_rsl_xlistitem_song_dl: {
                LogUtil.info(TAG, " <下载> ");
                adapter.toggleItem(position);
                DbTable item = (DbTable) adapter.getItem(position);
                // Only status "1" starts a download, at audio_effects_low quality. Other values
                // show a toast and log the item.
                if ("1".equals(item.getValue("status"))) {
                    DownloadManagerHelper.download(ResourceQuality.audio_effects_low, item);
                } else {
                    Tool_Dialog.getInstance().showToast("无版权");
                    Tool_Log.getInstance().logSongShare(item);
                }
                break;
            }
            
            case R.id.ml_rsl_xlistitem_song_delete: {
                LogUtil.info(TAG, " <删除>");
                adapter.toggleItem(position);
                adapter.deleteSong(position);
                break;
            }
            
            // The expand button only toggles the row. A love query is started by showSelected,
            // which bind calls for a selected row.
            case R.id.ml_rsl_xlistitem_song_button: {
                adapter.toggleItem(position);
                break;
            }
            
            default:
                break;
        }
    }

    /**
     * Binding a selected row calls showSelected, which starts a new love query each time while
     * logged in. The love icon then reflects only lovedSongId, which may still hold this holder's
     * last answer.
     */
    public void bind(int position, boolean selected) {
        this.position = position;
        // Position 0 shows "1", because the int sum runs before the concatenation.
        indexText.setText(position + 1 + "");
        infoText.setText(adapter.getSongName(position) + "");
        extraInfoText.setText(adapter.getSingerName(position) + "");

        if (selected) {
            showSelected();
        } else {
            showNormal();
        }
        
        // A row shows the loved icon only when this holder knows its song is loved.
        if (isLoved((DbTable) adapter.getItem(position))) {
            loveIcon.setBackgroundResource(R.drawable.btn_loved);
            loveText.setText("不爱");
        } else {
            loveIcon.setBackgroundResource(R.drawable.btn_love);
            loveText.setText("最爱");
        }
        
    }

    /**
     * Must run before bind, showSelected or getView, all of which use the views found here. The
     * favor, add, download, layout and delete views and the toggle button all send their clicks to
     * this holder.
     */
    public void createView() {
        rootView = View.inflate(context, R.layout.ml_rsl_xlistitem_song, null);
        rootView.setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
        infoText = (TextView) rootView.findViewById(R.id.ml_rsl_xlistitem_song_text);
        extraInfoText = (TextView) rootView.findViewById(R.id.ml_rsl_xlistitem_song_extra_text);
        toggleButton = (Button) rootView.findViewById(R.id.ml_rsl_xlistitem_song_button);
        toggleButton.setOnClickListener(this);
        indexText = (TextView) rootView.findViewById(R.id.ml_rsl_xlistitem_song_index);

        loveText = (TextView) rootView.findViewById(R.id.ml_rsl_xlistitem_song_favor_text);
        loveIcon = (ImageView) rootView.findViewById(R.id.ml_rsl_xlistitem_song_favor_icon);
        
        
        rootView.findViewById(R.id.ml_rsl_xlistitem_song_favor).setOnClickListener(this);
        rootView.findViewById(R.id.ml_rsl_xlistitem_song_addsong).setOnClickListener(this);
        rootView.findViewById(R.id.ml_rsl_xlistitem_song_dl).setOnClickListener(this);
        rootView.findViewById(R.id.ml_rsl_xlistitem_song_layout).setOnClickListener(this);
        rootView.findViewById(R.id.ml_rsl_xlistitem_song_delete).setOnClickListener(this);
    }

    /**
     * A query runs only when logged in (token status 0). The previous query is dropped and this
     * holder removed as its listener. A new query is then made for the item at the bound position,
     * so the position must be bound first.
     */
    public void showSelected() {
        toggleButton.setBackgroundResource(R.drawable.btn_collapse);
        if (UserSession.getTokenStatus() == 0) {
            if (pendingRequest != null) {
                pendingRequest.removeListener(this);
                pendingRequest = null;
            }
            // 发起请求，获得是否已经是最爱状态,属性任务接口
            pendingRequest = new FolderModel("190", this);
            DbTable item = (DbTable) adapter.getItem(position);
            pendingRequest.setSongs(new DbTable[] { item });
            // Type 12 is the value checked by the onDataChanged branch that sets lovedSongId.
            pendingRequest.requestLoad(1073741824, 12);
        }
    }

    public void showNormal() {
        toggleButton.setBackgroundResource(R.drawable.btn_expand);
    }

    /**
     * True only when a loved songid is known, the item is not null and the item's songid equals
     * it. So when this holder is rebound to a different song, that row shows as not loved.
     */
    private boolean isLoved(DbTable item) {
        return lovedSongId != null && item != null && lovedSongId.equals(item.getValue("songid"));
    }

    /**
     * Forwards the click to Tool_MonkeyClick with the last bound position and this holder as the
     * ItemClickListener. The arguments match onItemAction's parameters.
     */
    @Override
    public void onClick(View v) {
        Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, position, this);
    }

}
