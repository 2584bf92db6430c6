/*
 * Builds one singer row. createView inflates and skins it and finds the image and name views; bind
 * fills them for a position from a SingerAdapter passed in on each call; getView returns the root.
 * createView must come first, because bind writes to the views it sets. The image view takes its
 * cache manager from this holder, which reads it from the application instance.
 */
package com.melnolin.holder;

import com.melnolin.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melnolin.OMApplication;
import com.melnolin.adapter.SingerAdapter;
import com.melnolin.framework.bcache.BCacheImageView;
import com.melnolin.framework.bcache.BCacheManager;
import com.melnolin.framework.bcache.CacheManagerProvider;
import com.melnolin.skin.SkinResources;

public class HolderSinger
  implements View.OnClickListener, CacheManagerProvider
{
  private View root = null;
  TextView nameView = null;
  BCacheImageView image = null;
  Context context;
  int position;

  public HolderSinger(Context paramContext)
  {
    this.context = paramContext;
  }

  @Override
  public BCacheManager getCacheManager()
  {
    return OMApplication.getInstance().getCacheManager();
  }

  /**
   * No adapter is kept in a field, so the row shows only what the adapter given to the latest bind
   * call returns.
   */
  public void bind(int paramInt, SingerAdapter paramSingerAdapter)
  {
    this.position = paramInt;
    this.nameView.setText(paramSingerAdapter.getSingerName(this.position));
    paramSingerAdapter.loadImage(this.position, this.image, -1);
  }

  public void createView()
  {
    this.root = View.inflate(this.context, R.layout.holder_singer, null);
    this.root.setBackgroundDrawable(SkinResources.getDrawable(this.context, "selector_common_utilbar"));
    this.root.findViewById(R.id.ml_rsl_xlistitem_singer_bg).setBackgroundDrawable(SkinResources.getDrawableFromSkin(this.context, "common_default_singer"));
    this.image = ((BCacheImageView)this.root.findViewById(R.id.ml_rsl_xlistitem_singer_image));
    this.image.setCacheManagerProvider(this);
    this.nameView = ((TextView)this.root.findViewById(R.id.ml_rsl_xlistitem_singer_text));
  }

  public View getView()
  {
    return this.root;
  }

  /**
   * Left empty: this holder takes no action when a click reaches it.
   */
  @Override
  public void onClick(View paramView)
  {
  }
}
