/*
 * Shows one row of a local song list that expands to offer delete and set-as-ringtone actions.
 * bind fills the index, name and singer, sets the expand drawable from the selected flag and sets
 * the state icon from adapter.isSelected. It also highlights the row when its song id equals the
 * songid of the song Tool_PlayCtrl reports as current. Clicks on the expand, delete and ringtone
 * buttons reach onItemAction through Tool_MonkeyClick, and each one toggles the row in the adapter
 * first.
 */
package com.melnolin.holder;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.adapter.MyMusicSongAdapter;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.RingtoneSetter;
import com.melnolin.tool.Tool_PlayCtrl;

public class RingtoneItemHolder implements View.OnClickListener, ItemClickListener {
    private View rootView = null;
    Button playButton = null;
    TextView titleText = null, subtitleText = null, indexText = null, highlightText = null;
    int position;
    MyMusicSongAdapter adapter = null;
    Context context;
    ImageView stateIcon = null;

    public RingtoneItemHolder(Context context, MyMusicSongAdapter adap) {
        this.context = context;
        this.adapter = adap;
    }

    /**
     * Both action buttons get the same skin selector and this holder as their click listener. The
     * row root itself gets no click listener here.
     */
    public void createView() {
        rootView = View.inflate(context, R.layout.ml_rsl_ringtone_xlistitem_song, null);
        rootView.setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
        playButton = (Button) rootView.findViewById(R.id.ml_rsl_xlistitem_song_button);
        rootView.findViewById(R.id.accordion_delete_button).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_dealbar"));
        rootView.findViewById(R.id.accordion_ringtone_button).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_dealbar"));
        rootView.findViewById(R.id.accordion_delete_button).setOnClickListener(this);
        rootView.findViewById(R.id.accordion_ringtone_button).setOnClickListener(this);

        playButton.setOnClickListener(this);
        highlightText = (TextView) rootView.findViewById(R.id.ml_rsl_xlistitem_highlight);
        titleText = (TextView) rootView.findViewById(R.id.ml_rsl_ringtone_xlistitem_text);
        subtitleText = (TextView) rootView.findViewById(R.id.ml_rsl_xlistitem_singer_text);
        indexText = (TextView) rootView.findViewById(R.id.ml_rsl_xlistitem_song_index);
        stateIcon = (ImageView) rootView.findViewById(R.id.ml_rsl_xlistitem_song_state);
    }

    @Override
    public void onItemAction(int index, String petal, String huabanId, AdapterView<?> adapterView, View button, int position) {
        if (button.getId() == R.id.ml_rsl_xlistitem_song_button) {
            LogUtil.error("HolderRecSingles", "单击了<展开>");
            adapter.toggleItem(position);
        } else if (button.getId() == R.id.accordion_delete_button) {
            adapter.toggleItem(position);
            adapter.confirmDelete(position);
        } else if (button.getId() == R.id.accordion_ringtone_button) {
            adapter.toggleItem(position);
            // A null path skips RingtoneSetter, because && short-circuits. Both a null path and a
            // false result from setAsRingtone lead to the failure toast.
            String path = adapter.getSongPath(position);
            if (path != null && RingtoneSetter.setAsRingtone(context, path, 0)) {
                Tool_Dialog.getInstance().showToast("设置铃声成功");
            } else {
                Tool_Dialog.getInstance().showToast("设置铃声失败");
            }
        }
    }

    /**
     * Two separate flags are shown here. The selected argument picks the expand or collapse
     * drawable, while adapter.isSelected picks the state icon.
     */
    public void bind(int position, boolean selected) {
        this.position = position;
        // Addition comes before concatenation, so position 4 shows "5".
        indexText.setText(position + 1 + "");
        titleText.setText(adapter.getSongName(position) + "");
        subtitleText.setText(adapter.getSingerName(position) + "");
        if (selected) {
            showSelected();
        } else {
            showNormal();
        }

        if (adapter.isSelected(position)) {
            stateIcon.setBackgroundResource(R.drawable.ml_ring_tone_checked_state);
        } else {
            stateIcon.setBackgroundResource(R.drawable.ml_ring_tone_normal_state);
        }

        // With no current song the highlight is transparent. Otherwise only the row whose song id
        // matches the current song's songid gets the skin color.
        DbTable play = Tool_PlayCtrl.getInstance().getCurrentSong();
        if (play == null) {
            highlightText.setBackgroundColor(context.getResources().getColor(R.color.common_transparent_bgcolor));
        } else {
            if (adapter.getSongId(position).equals(play.getValue("songid"))) {
                highlightText.setBackgroundColor(SkinResources.getColor(context, "common_lightblue_text_color"));
            } else {
                highlightText.setBackgroundColor(context.getResources().getColor(R.color.common_transparent_bgcolor));
            }
        }

    }

    public View getView() {
        return rootView;
    }

    /**
     * Expanded rows show the collapse drawable on the play button.
     */
    public void showSelected() {
        playButton.setBackgroundResource(R.drawable.btn_collapse);
    }

    public void showNormal() {
        playButton.setBackgroundResource(R.drawable.btn_expand);
    }

    @Override
    public void onClick(View v) {
        Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, position, this);
    }

}
