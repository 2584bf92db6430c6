/*
 * Builds a plain two-line list row from a MessageListAdapter, showing an item's title and content
 * with skin colors and fixed text sizes. createView inflates the layout and finds both text views,
 * and it must run before bind. bind reapplies the skin background and colors before writing the
 * text, so a reused row picks up the current skin.
 */
package com.melnolin.holder;

import com.melnolin.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melnolin.adapter.MessageListAdapter;
import com.melnolin.skin.SkinResources;

public class SimpleSongHolder {
	String TAG = FavoriteSongHolder.class.getSimpleName();

	private View rootView = null;
	private TextView titleView = null;
	private TextView descriptionView = null;
	private Context context;
	private MessageListAdapter adapter;

	public SimpleSongHolder(Context context, MessageListAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
	}

	public void createView() {
		rootView = View.inflate(context, R.layout.holder_simple_song,
				null);
		rootView.setBackgroundDrawable(SkinResources.getDrawable(context,
				"selector_common_utilbar"));

		titleView = (TextView) rootView
				.findViewById(R.id.ml_rsl_xlistitem_song_text);
		titleView.setTextColor(SkinResources.getColor(context,
				"common_general_text_color"));
		// The title at 16 and the description at 14 are the same sizes the download and favorite
		// rows use.
		titleView.setTextSize(16.0F);

		descriptionView = (TextView) rootView
				.findViewById(R.id.ml_rsl_xlistitem_song_extra_text);
		descriptionView.setTextColor(SkinResources.getColor(context,
				"common_description_text_color"));
		descriptionView.setTextSize(14.0F);
	}

	int position;

	public void bind(int position) {
		rootView.setBackgroundDrawable(SkinResources.getDrawable(context,
				"selector_common_utilbar"));
		titleView.setTextColor(SkinResources.getColor(context,
				"common_general_text_color"));
		descriptionView.setTextColor(SkinResources.getColor(context,
				"common_description_text_color"));
		this.position = position;
		// Both texts get an empty-string prefix, so a null title or content appears as "null".
		titleView.setText("" + adapter.getTitle(position));
		descriptionView.setText("" + adapter.getContent(position));
	}

	public View getRootView() {
		return rootView;
	}
}
