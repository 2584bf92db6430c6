/*
 * Shows a singer's description text in a scrolling view. loadSinger shows the description already
 * in the singer record, or blanks the text and requests it by singer id through a DmSongDetail
 * model when the record has none. onDataChanged then shows the description from the first record
 * that model returns. init must run first, since it finds the text view.
 */
package com.melnolin.vc;

import com.melnolin.framework.datamodel.DataModelListener;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.datamodel.DmSongDetail;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.SVCBase;
import com.melnolin.framework.ui.UIEvent;

/**
 * 歌手详情 简介
 */
public class VCRecArtistDetailInfo extends SVCBase implements View.OnClickListener, AdapterView.OnItemClickListener, ItemClickListener {
    public static final String TAG = VCRecArtistDetailInfo.class.getSimpleName();

    /**
     * 歌手简介视图
     */
    TextView descriptionView = null;

    /**
     * 歌手信息
     */
    DbTable singerInfo = null;

    /**
     * 歌手简介数据模型类
     */
    DmSongDetail singerModel = null;

    public VCRecArtistDetailInfo(Context context) {
        super(context);
        setFadingEdgeLength(0);
        // Padding is in pixels: 10 on the left and 10 at the bottom.
        setPadding(10, 0, 0, 10);
    }

    @Override
    public void onDataChanged(int sourceId, int modelType, int what) {
        // Only modelType 0, the value loadSinger's request passes, is handled; a failure leaves
        // the text blank.
        if (modelType == 0 && what == DataModelListener.RET_SUCCESS) {
            singerModel.updateCount();

            if (singerModel.getCount() > 0) {
                // The fetched record replaces singerInfo, which the next loadSinger compares
                // singer ids against.
                singerInfo = singerModel.getSong(0);

                if (singerInfo != null) {
                    String description = singerInfo.getValue("description");

                    if (description != null) {
                        descriptionView.setText("" + description);
                    }
                }
            }
        }
    }

    /**
     * Item actions have no effect in this view.
     */
    @Override
    public void onItemAction(int accept, String nid, String sp, AdapterView<?> parent, View itemView, int position) {
    }

    /**
     * 加载歌手信息，没有简介时按歌手id请求简介
     */
    public void loadSinger(DbTable modelInfo) {
        // A null record, or one without a singer id, gets the placeholder text and clears the singer shown.
        if (modelInfo != null && modelInfo.getValue("singerid") != null
                && modelInfo.getValue("singerid").length() > 0) {
            // Loading the same singer again does nothing and keeps the text shown.
            if (singerInfo == null || !singerInfo.getValue("singerid").equals(modelInfo.getValue("singerid"))) {
                singerInfo = modelInfo;
                String description = singerInfo.getValue("description");

                // Only an absent description triggers a request; an empty one is shown as empty.
                if (description == null) {
                    descriptionView.setText("");
                    singerModel = new DmSongDetail("102", singerInfo.getValue("singerid"), this);
                    singerModel.requestLoad(1073741824, 0);
                } else {
                    descriptionView.setText("" + description);
                }
            }
        } else {
            singerInfo = null;
            descriptionView.setText("暂无信息");
        }
    }

    @Override
    public void onEvent(UIEvent event) {
    }

    /**
     * Resets and drops the pending model; singerInfo is kept, so a later loadSinger for the same
     * singer won't request again.
     */
    public void cancelRequest() {
        if (singerModel != null) {
            singerModel.reset();
            singerModel = null;
        }
    }

    @Override
    public void init() {
        super.init();
        descriptionView = (TextView)this.findViewById(R.id.scrollview_text);
    }

    @Override
    public void onClick(View view) {
        Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tool_MonkeyClick.getInstance().onClick(0, null, null, parent, view, position, this);
    }
}
