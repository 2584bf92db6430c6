/*
 * Inflates a rank list row with a cover image, a title and a description, all read from the
 * adapter by row position. The cover view asks this holder for its cache, and the holder hands
 * back the application-wide cache manager. The adapter's loadImage then fills the view. initViews
 * must run before bind, since bind writes into the views it finds.
 */
package com.melnolin.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melnolin.OMApplication;
import com.melnolin.R;
import com.melnolin.adapter.RankAdapter;
import com.melnolin.framework.bcache.BCacheImageView;
import com.melnolin.framework.bcache.BCacheManager;
import com.melnolin.framework.bcache.CacheManagerProvider;
import com.melnolin.skin.SkinResources;

public class ImageTextHolder implements View.OnClickListener, CacheManagerProvider {
	private View rootView = null;
	BCacheImageView coverImage = null;
	TextView titleText = null;
	TextView subtitleText = null;
	Context context;
	RankAdapter adapter;
	int position;

	public ImageTextHolder(Context context,RankAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
	}

	@Override
	public BCacheManager getCacheManager() {
		return OMApplication.getInstance().getCacheManager();
	}


	public void bind(int position) {
		this.position = position;
		titleText.setText(""+adapter.getRankName(position));
		subtitleText.setText(""+adapter.getDescription(position));
		adapter.loadImage(this.position, coverImage, -1);
	}

	public void initViews() {
		rootView = View.inflate(context, R.layout.holder_image_text,null);
		rootView.setBackgroundDrawable(SkinResources.getDrawable(context,"selector_common_utilbar"));
		coverImage = (BCacheImageView) rootView.findViewById(R.id.imgImageTextCover);
		// This is registered before any bind so the cover view has a cache source when loadImage
		// runs.
		coverImage.setCacheManagerProvider(this);
		titleText = (TextView) rootView.findViewById(R.id.textImageTextTitle);
		subtitleText = (TextView) rootView.findViewById(R.id.textImageTextSubTitle);
	}

	public View getRootView() {
		return rootView;
	}

	@Override
	public void onClick(View v) {

	}
}
