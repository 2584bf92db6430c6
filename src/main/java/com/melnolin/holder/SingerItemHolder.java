/*
 * Builds and fills one row of a singer list. createView inflates the row layout, applies the skin
 * background and the default singer drawable, and keeps the image and the two text views. bind
 * then writes the singer name and song count from SingerAdapter2. createView must run before bind
 * or getView.
 */
package com.melnolin.holder;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.adapter.SingerAdapter2;
import com.melnolin.framework.bcache.BCacheImageView;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.skin.SkinResources;

public class SingerItemHolder implements View.OnClickListener, ItemClickListener {
    private View rootView = null;
    BCacheImageView coverImage = null;
    TextView titleText = null, subtitleText = null;
    int position;
    Context context;

    public SingerItemHolder(Context context) {
        this.context = context;
    }

    public void createView() {
        rootView = View.inflate(context, R.layout.ml_rsl_xlistitem_singer, null);
        rootView.setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
        rootView.findViewById(R.id.ml_rsl_xlistitem_singer_bg).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_default_singer"));
        coverImage = (BCacheImageView) rootView.findViewById(R.id.ml_rsl_xlistitem_singer_image);
        titleText = (TextView) rootView.findViewById(R.id.ml_rsl_xlistitem_singer_text);
        subtitleText = (TextView) rootView.findViewById(R.id.ml_rsl_xlistitem_album_extra_text);
    }

    /**
     * Both values are read at the position just stored. Appending "" turns them into text, and a
     * null becomes "null".
     */
    public void bind(int position, SingerAdapter2 adapter) {
        this.position = position;
        titleText.setText(adapter.getSingerName(this.position) + "");
        subtitleText.setText(adapter.getSongCount(this.position) + "");

    }

    @Override
    public void onItemAction(int index, String petal, String huabanId, AdapterView<?> adapterView, View button, int position) {
    }

    public View getView() {
        return rootView;
    }

    /**
     * Forwards the click to Tool_MonkeyClick with the last bound position and this holder as the
     * listener. That listener's onItemAction has an empty body.
     */
    @Override
    public void onClick(View v) {
        Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, position, this);
    }

}
