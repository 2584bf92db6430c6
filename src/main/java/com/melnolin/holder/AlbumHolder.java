/*
 * Builds and fills one row of an album list. initViews inflates the album_item layout, applies
 * skin drawables and keeps the child views. bind then copies the album name, singer name and pub
 * time from an AlbumAdapter into the text views and asks the adapter to load the cover into a
 * BCacheImageView. initViews must run before bind or getView, because the view fields stay null
 * until it does. The holder also acts as the image view's cache-manager provider.
 */
package com.melnolin.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melnolin.OMApplication;
import com.melnolin.R;
import com.melnolin.adapter.AlbumAdapter;
import com.melnolin.framework.bcache.BCacheImageView;
import com.melnolin.framework.bcache.BCacheManager;
import com.melnolin.framework.bcache.CacheManagerProvider;
import com.melnolin.skin.SkinResources;

public class AlbumHolder implements View.OnClickListener, CacheManagerProvider {
    Context context;
    TextView artistText;
    TextView titleText;
    TextView countText;
    BCacheImageView albumImage;
    int position;
    private View rootView;

    /**
     * Stores only the context; every view field stays null until initViews runs.
     */
    public AlbumHolder(Context context) {
        this.rootView = null;
        this.albumImage = null;
        this.titleText = null;
        this.artistText = null;
        this.countText = null;
        this.context = context;
    }

    @Override
    public BCacheManager getCacheManager() {
        // Every holder returns the same application-wide manager, so covers loaded by different
        // rows share one cache.
        return OMApplication.getInstance().getCacheManager();
    }

    public void bind(int position, AlbumAdapter albumAdapter) {
        this.position = position;
        // Concatenating with an empty string makes a null return show as the text null instead of
        // passing null to setText.
        this.titleText.setText("" + albumAdapter.getAlbumName(position));
        this.artistText.setText("" + albumAdapter.getSingerName(position));
        this.countText.setText("" + albumAdapter.getPubTime(position));
        // The position saved above picks the cover, and -1 is handed through to the adapter
        // unchanged.
        albumAdapter.loadImage(this.position, this.albumImage, -1);
    }

    public void initViews() {
        // The layout is inflated with no parent, so the caller must attach the view returned by
        // getView itself.
        this.rootView = View.inflate(this.context, R.layout.album_item, null);
        this.rootView.setBackgroundDrawable(SkinResources.getDrawable(this.context, "selector_common_utilbar"));
        this.rootView.findViewById(R.id.album_rec_fake_image).setBackgroundDrawable(SkinResources.getDrawableFromSkin(this.context, "common_default_album"));
        this.albumImage = (BCacheImageView)this.rootView.findViewById(R.id.album_rec_thumb);
        // Registering this holder lets the image view reach the shared BCacheManager through
        // getCacheManager.
        this.albumImage.setCacheManagerProvider(this);
        this.titleText = (TextView)this.rootView.findViewById(R.id.album_rec_name_text);
        this.artistText = (TextView)this.rootView.findViewById(R.id.album_rec_artist_text);
        this.countText = (TextView)this.rootView.findViewById(R.id.album_rec_count_text);
    }

    public View getView() {
        return this.rootView;
    }

    @Override
    public void onClick(View view) {
    }
}
