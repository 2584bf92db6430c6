/*
 * An image view that asks BCacheManager for its picture and is called back to show it. loadImage
 * shows a placeholder first and then hands over the request. The manager stores requestKey on the
 * view, shows a picture from memory at once, and shows a freshly decoded one only if requestKey
 * still names it.
 */
package com.melnolin.framework.bcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that gets its picture through a BCacheManager. A view reused for another row shows
 * only the picture it asked for last.
 */
public class BCacheImageView extends ImageView {

	private CacheManagerProvider provider = null;
	/** Local path of the picture asked for last. */
	String requestKey = null;

	public BCacheImageView(Context context) {
		super(context);
	}

	public BCacheImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BCacheImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCacheManagerProvider(CacheManagerProvider provider) {
		this.provider = provider;
	}

	/**
	 * Shows the picture that callbacks name for (type, position): from memory, else from its
	 * file, else downloaded into the file. Meanwhile defaultImage shows (a drawable resource; 0
	 * or less clears the old picture). foreground puts the picture in the image, otherwise in the
	 * background; refresh downloads it again. Nothing loads without a provider.
	 */
	public void loadImage(int type, int position, int defaultImage, boolean foreground,
			boolean refresh, CacheCallbacks callbacks) {
		BCacheManager manager = provider == null ? null : provider.getCacheManager();
		if (manager == null) {
			return;
		}
		// In background mode a defaultImage of 0 or less leaves the old background in place; only
		// the foreground path clears it.
		if (foreground) {
			if (defaultImage > 0) {
				setImageResource(defaultImage);
			} else {
				setImageDrawable(null);
			}
		} else if (defaultImage > 0) {
			setBackgroundResource(defaultImage);
		}
		manager.load(this, type, position, foreground, refresh, callbacks);
	}

	/**
	 * Package-private, called only by the manager. A background picture is wrapped in a new
	 * BitmapDrawable on each call.
	 */
	void showBitmap(Bitmap bitmap, boolean foreground) {
		if (foreground) {
			setImageBitmap(bitmap);
		} else {
			setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
		}
	}
}
