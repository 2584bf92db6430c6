/*
 * Builds and fills one row of a singer list. initViews inflates the singer_item layout, skins it
 * and keeps the child views. bind copies the singer name and reason from a SingerAdapter3 and asks
 * the adapter to load the picture into a BCacheImageView. initViews must run before bind or
 * getView, because the view fields stay null until it does. The holder also acts as the image
 * view's cache-manager provider.
 */
package com.melnolin.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melnolin.OMApplication;
import com.melnolin.R;
import com.melnolin.adapter.SingerAdapter3;
import com.melnolin.framework.bcache.BCacheImageView;
import com.melnolin.framework.bcache.BCacheManager;
import com.melnolin.framework.bcache.CacheManagerProvider;
import com.melnolin.skin.SkinResources;

public class SingerHolder implements View.OnClickListener, CacheManagerProvider {
    Context context;
    SingerAdapter3 adapter;
    int position;
    TextView titleText;
    TextView subtitleText;
    private View rootView;
    BCacheImageView singerImage;

    /**
     * Stores only the context; the adapter arrives later through bind, and the view fields stay
     * null until initViews runs.
     */
    public SingerHolder(Context context) {
        this.rootView = null;
        this.adapter = null;
        this.titleText = null;
        this.subtitleText = null;
        this.singerImage = null;
        this.context = context;
    }

    @Override
    public BCacheManager getCacheManager() {
        // Every holder returns the same application-wide manager, so pictures loaded by different
        // rows share one cache.
        return OMApplication.getInstance().getCacheManager();
    }

    public void bind(int position, SingerAdapter3 singerAdapter) {
        this.position = position;
        // The adapter from the latest bind is kept, replacing any earlier one.
        this.adapter = singerAdapter;
        // These texts are passed straight from the adapter, without the empty-string concatenation
        // used in AlbumHolder.
        this.titleText.setText(singerAdapter.getSingerName(position));
        this.subtitleText.setText(singerAdapter.getReason(position));
        singerAdapter.loadImage(this.position, this.singerImage, -1);
    }

    public void initViews() {
        this.rootView = View.inflate(this.context, R.layout.singer_item, null);
        this.rootView.setBackgroundDrawable(SkinResources.getDrawable(this.context, "selector_common_utilbar"));
        // The placeholder view behind the singer image gets the skin's default singer picture.
        this.rootView.findViewById(R.id.singer_rec_singer_fake_image).setBackgroundDrawable(SkinResources.getDrawableFromSkin(this.context, "common_default_singer"));
        this.titleText = (TextView)this.rootView.findViewById(R.id.singer_rec_name_text);
        this.subtitleText = (TextView)this.rootView.findViewById(R.id.singer_rec_reason_text);
        this.singerImage = (BCacheImageView)this.rootView.findViewById(R.id.singer_rec_singer_image);
        // Registering this holder lets the image view reach the shared BCacheManager through
        // getCacheManager.
        this.singerImage.setCacheManagerProvider(this);
    }

    public View getView() {
        return this.rootView;
    }

    @Override
    public void onClick(View view) {
    }
}
