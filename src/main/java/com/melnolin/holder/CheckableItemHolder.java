/*
 * Shows one selectable song row whose checkbox mirrors the selection kept in NSongSelectAdapter.
 * bind reads the song name, singer and selected flag for a position. Tapping the row layout flips
 * the checkbox in onItemAction, and the checkbox listener writes the new state back with
 * adapter.setSelected. The adapter holds the selection, and the checkbox only reflects it for the
 * bound position.
 */
package com.melnolin.holder;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.adapter.NSongSelectAdapter;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.skin.SkinResources;

public class CheckableItemHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ItemClickListener {
    private View rootView = null;
    TextView titleText = null, subtitleText = null;
    CheckBox checkBox = null;
    int position;
    NSongSelectAdapter adapter = null;
    Context context;

    public CheckableItemHolder(Context context, NSongSelectAdapter adap) {
        this.context = context;
        this.adapter = adap;
    }

    public void createView() {
        rootView = View.inflate(context, R.layout.ml_rsl_xlistitem_song_select, null);

        rootView.setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
        rootView.findViewById(R.id.ml_rsl_xlistitem_song_select_layout).setOnClickListener(this);
        titleText = (TextView) rootView.findViewById(R.id.ml_rsl_xlistitem_song_select_text);
        subtitleText = (TextView) rootView.findViewById(R.id.ml_rsl_xlistitem_song_select_extra_text);
        checkBox = (CheckBox) rootView.findViewById(R.id.ml_rsl_xlistitem_song_select_cb);
        checkBox.setOnCheckedChangeListener(this);
    }

    /**
     * The position must be stored before setChecked. setChecked calls onCheckedChanged when the
     * state actually changes, and that callback writes to the adapter at this.position. With the
     * old position still stored, the new row's state would be copied onto the previous row.
     */
    public void bind(int position) {
        this.position = position;
        titleText.setText(adapter.getSongName(position) + "");
        subtitleText.setText(adapter.getSingerName(position) + "");
        checkBox.setChecked(adapter.isSelected(position));
    }

    @Override
    public void onItemAction(int index, String petal, String huabanId, AdapterView<?> adapterView, View button, int position) {
        // Only the row layout has a case here. The checkbox reaches the adapter through
        // onCheckedChanged instead.
        switch (button.getId()) {
            case R.id.ml_rsl_xlistitem_song_select_layout: {
                checkBox.setChecked(!checkBox.isChecked());
                break;
            }
        }
    }

    public View getView() {
        return rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        adapter.setSelected(position, isChecked);
    }

    @Override
    public void onClick(View v) {
        Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, position, this);
    }

}
