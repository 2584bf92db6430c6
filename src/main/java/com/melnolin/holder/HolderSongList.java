/*
 * Builds one song-list row. createView inflates and skins it and finds the cover, title and
 * subtitle views; bind fills them for a position from an AlbumGedanAdapter; getView returns the
 * root. createView has to run before bind, whose views are still null until then. The cover asks
 * this holder for its cache manager, which comes from the application instance.
 */
package com.melnolin.holder;

import com.melnolin.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melnolin.OMApplication;
import com.melnolin.adapter.AlbumGedanAdapter;
import com.melnolin.framework.bcache.BCacheImageView;
import com.melnolin.framework.bcache.BCacheManager;
import com.melnolin.framework.bcache.CacheManagerProvider;
import com.melnolin.skin.SkinResources;

public class HolderSongList
  implements CacheManagerProvider
{
  private View root = null;
  AlbumGedanAdapter data = null;
  BCacheImageView cover = null;
  TextView titleView = null;
  TextView subtitleView = null;
  Context context;
  int position;

  public HolderSongList(Context paramContext)
  {
    this.context = paramContext;
  }

  @Override
  public BCacheManager getCacheManager()
  {
    return OMApplication.getInstance().getCacheManager();
  }

  public void bind(int paramInt, AlbumGedanAdapter paramAlbumGedanAdapter)
  {
    this.position = paramInt;
    // The adapter passed to bind is kept in data and replaces any earlier one. The texts and the
    // cover all use that adapter for the same position.
    this.data = paramAlbumGedanAdapter;
    this.titleView.setText(paramAlbumGedanAdapter.getName(paramInt));
    this.subtitleView.setText(paramAlbumGedanAdapter.getReason(paramInt));
    paramAlbumGedanAdapter.loadImage(this.position, this.cover, -1);
  }

  public void createView()
  {
    this.root = View.inflate(this.context, R.layout.holder_song_list, null);
    this.root.setBackgroundDrawable(SkinResources.getDrawable(this.context, "selector_common_utilbar"));
    this.root.findViewById(R.id.song_list_cover_bg).setBackgroundDrawable(SkinResources.getDrawableFromSkin(this.context, "common_default_song_list"));
    this.cover = ((BCacheImageView)this.root.findViewById(R.id.song_list_cover));
    this.titleView = ((TextView)this.root.findViewById(R.id.song_list_title));
    this.subtitleView = ((TextView)this.root.findViewById(R.id.song_list_subtitle));
    // The provider is set last, after the views are found. A cover load in bind relies on this,
    // which holds as long as createView runs first.
    this.cover.setCacheManagerProvider(this);
  }

  public View getView()
  {
    return this.root;
  }
}
