/*
 * Builds one plain text row for a list of search words and fills it from AdapterSearchwords.
 * createView must run before bindPosition or getView.
 */
package com.melnolin.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.adapter.AdapterSearchwords;
import com.melnolin.skin.SkinResources;

public class SearchWordHolder
{
	String tag = FavoriteSongHolder.class.getSimpleName();
	private View rootView = null;
	private TextView textView = null;
	private Context context;
	private AdapterSearchwords adapter;

	public SearchWordHolder(final Context context,AdapterSearchwords adapter){
		this.context = context;
		this.adapter = adapter;
	}
	
	public void createView(){
		rootView = View.inflate(context, R.layout.listview_item_text,null);
		rootView.setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
		textView = (TextView) rootView.findViewById(R.id.txt_display_text);
		// Color and size are set in code after inflating, so they override whatever the layout
		// sets. A bare float size is in scaled pixels, so 16 follows the user's font scale.
		textView.setTextColor(Color.parseColor("#4C4C4C"));
		textView.setTextSize(16.0f);
	}
	public void bindPosition(final int position){
		textView.setText(""+adapter.getWord(position));
	}

	public View getView(){
		return rootView;
	}
}
