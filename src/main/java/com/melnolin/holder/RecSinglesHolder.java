/*
 * Drives one expandable row of a recommended-song list backed by AccordionSongListAdapter.
 * createView inflates the row and registers this holder on the expand button and on four action
 * buttons. bind fills the index, title and singer, and picks the expand or collapse drawable from
 * the selected flag. Clicks go through Tool_MonkeyClick to onItemAction, which tells the buttons
 * apart by view id and calls the adapter, the download helper or the sliding menu. Clicks always
 * act on the position that was last bound.
 */
package com.melnolin.holder;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.adapter.AccordionSongListAdapter;
import com.melnolin.dl.DownloadManagerHelper;
import com.melnolin.dl.SongResource.ResourceQuality;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.storage.DeviceParams;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;
import com.melnolin.tool.UserSession;

public class RecSinglesHolder implements View.OnClickListener, ItemClickListener {
    private View rootView = null;
    Button expandButton = null;
    TextView titleText = null, extraText = null, indexText = null;
    int position;
    AccordionSongListAdapter adapter = null;
    Context context;

    public RecSinglesHolder(Context context, AccordionSongListAdapter adap) {
        this.context = context;
        this.adapter = adap;
    }

    public void createView() {
        rootView = View.inflate(context, R.layout.ml_rp_recs_xlistitem, null);

        rootView.setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
        expandButton = (Button) rootView.findViewById(R.id.ml_rp_recs_xlistitem_button);
        rootView.findViewById(R.id.ml_rp_recs_xlistitem_addsong).setOnClickListener(this);
        rootView.findViewById(R.id.ml_rp_recs_xlistitem_delete).setOnClickListener(this);
        rootView.findViewById(R.id.ml_rp_recs_xlistitem_dl).setOnClickListener(this);
        rootView.findViewById(R.id.ml_rp_recs_xlistitem_share).setOnClickListener(this);
        expandButton.setOnClickListener(this);
        titleText = (TextView) rootView.findViewById(R.id.ml_rp_recs_xlistitem_text);
        extraText = (TextView) rootView.findViewById(R.id.ml_rp_recs_xlistitem_extra_text);
        indexText = (TextView) rootView.findViewById(R.id.ml_rp_recs_xlistitem_index);
    }

    @Override
    public void onItemAction(int index, String petal, String huabanId, AdapterView<?> adapterView, View button, int position) {
        // Each action button also calls toggleItem before acting. The expand button makes that
        // call on its own.
        if (button.getId() == R.id.ml_rp_recs_xlistitem_button) {
            LogUtil.error("HolderRecSingles", "单击了<展开>");
            adapter.toggleItem(position);
        } else if (button.getId() == R.id.ml_rp_recs_xlistitem_addsong) {
            adapter.toggleItem(position);
            adapter.addSongToPlaylist(position);
        }

        else if (button.getId() == R.id.ml_rp_recs_xlistitem_delete) {
            adapter.toggleItem(position);
            adapter.showSongOptions(position);
        }

        else if (button.getId() == R.id.ml_rp_recs_xlistitem_dl) {// 下载
            adapter.toggleItem(position);
            DbTable item = (DbTable) adapter.getItem(position);
            // A download starts only when the item's status value equals the string "1". Any other
            // value, or none, shows a toast and logs the item through Tool_Log.
            if ("1".equals(item.getValue("status"))) {
                DownloadManagerHelper.download(ResourceQuality.audio_effects_low, item);
            } else {
                Tool_Dialog.getInstance().showToast("无版权");
                Tool_Log.getInstance().logSongShare(item);
            }

        } else if (button.getId() == R.id.ml_rp_recs_xlistitem_share) {// 分享
            adapter.toggleItem(position);
            // A token status of 0 is the logged-in case. The target view id and the item are saved
            // in DeviceParams first, and then the UI message is posted. Any other status only
            // shows a login toast.
            if (UserSession.getTokenStatus() == 0) {// 已经是登陆状态
                DeviceParams.getInstance().putInt("jumpretainid", R.id.VCMyFavorite);
                DeviceParams.getInstance().putObject("jumpretainparas", adapter.getItem(position));
                SlidingMenuHelper.postUiMessage(1, R.id.main_down_layout_button2, null, null, null, R.id.id_main_panel);
            } else {
                Tool_Dialog.getInstance().showToast("亲，需要登录哟！");
            }

        }

    }

    public void bind(int position, boolean selected) {
        this.position = position;
        // The int sum runs before the string concatenation, so position 0 is shown as "1", not
        // "01".
        indexText.setText(position + 1 + "");
        titleText.setText(adapter.getVisibleView(position) + "");
        extraText.setText(adapter.getSingerName(position) + "");
        if (selected) {
            showSelected();
        } else {
            showNormal();
        }
    }

    public View getView() {
        return rootView;
    }

    /**
     * The collapse drawable marks the expanded row, and showNormal puts the expand drawable back.
     */
    public void showSelected() {
        expandButton.setBackgroundResource(R.drawable.btn_collapse);
    }

    public void showNormal() {
        expandButton.setBackgroundResource(R.drawable.btn_expand);
    }

    @Override
    public void onClick(View v) {
        Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, position, this);
    }
}
