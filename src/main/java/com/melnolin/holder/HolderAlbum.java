/*
 * Builds and fills one album list row. createView inflates the layout, skins it and finds the
 * cover, title and date views. bind then fills those views for a position, using the AlbumAdapter2
 * given at construction, and getView returns the inflated root. createView has to run before bind,
 * because bind writes to views that stay null until then. The cover image view takes its cache
 * manager back from this holder, which reads it from the application instance.
 */
package com.melnolin.holder;

import com.melnolin.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melnolin.OMApplication;
import com.melnolin.adapter.AlbumAdapter2;
import com.melnolin.framework.bcache.BCacheImageView;
import com.melnolin.framework.bcache.BCacheManager;
import com.melnolin.framework.bcache.CacheManagerProvider;
import com.melnolin.skin.SkinResources;

public class HolderAlbum
  implements CacheManagerProvider
{
  private View root = null;
  BCacheImageView cover = null;
  TextView titleView = null;
  TextView dateView = null;
  AlbumAdapter2 adapter = null;
  Context context;
  int position;

  public HolderAlbum(Context paramContext, AlbumAdapter2 paramAlbumAdapter2)
  {
    this.context = paramContext;
    this.adapter = paramAlbumAdapter2;
  }

  @Override
  public BCacheManager getCacheManager()
  {
    return OMApplication.getInstance().getCacheManager();
  }

  public void bind(int paramInt)
  {
    // The position is stored first so that the title, the date and the cover load all describe the
    // same row.
    this.position = paramInt;
    this.titleView.setText(this.adapter.getAlbumName(this.position));
    // The date line is the fixed prefix text followed by the adapter's publish time for this row.
    this.dateView.setText("发行日期：" + this.adapter.getPublishTime(this.position));
    this.adapter.loadCover(this.position, this.cover, -1);
  }

  public void createView()
  {
    this.root = View.inflate(this.context, R.layout.holder_album, null);
    this.root.setBackgroundDrawable(SkinResources.getDrawable(this.context, "selector_common_utilbar"));
    this.root.findViewById(R.id.ml_rsl_xlistitem_album_image_bg).setBackgroundDrawable(SkinResources.getDrawableFromSkin(this.context, "common_default_album"));
    this.cover = ((BCacheImageView)this.root.findViewById(R.id.ml_rsl_xlistitem_album_image));
    // Registering this holder makes the cover image view use the application-wide cache manager
    // returned by getCacheManager.
    this.cover.setCacheManagerProvider(this);
    this.titleView = ((TextView)this.root.findViewById(R.id.ml_rsl_xlistitem_album_text));
    this.dateView = ((TextView)this.root.findViewById(R.id.ml_rsl_xlistitem_album_extra_text));
  }

  public View getView()
  {
    return this.root;
  }
}
