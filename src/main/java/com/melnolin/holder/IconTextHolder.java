/*
 * Builds one share-target row, an icon beside a name, from its layout and fills it from a
 * ShareTargetAdapter. createView must run before bindPosition or getView.
 */
package com.melnolin.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.adapter.ShareTargetAdapter;
import com.melnolin.skin.SkinResources;

public class IconTextHolder {
	private View rootView = null;
	private TextView nameView = null;
	private ImageView iconView = null;
	private Context context;
	private ShareTargetAdapter adapter;

	public IconTextHolder(final Context context,final ShareTargetAdapter adapter){
		this.context = context;
		this.adapter = adapter;
	}
	
	public void createView(){
		rootView = View.inflate(context, R.layout.listview_item_icon_text,null);
		rootView.setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
		nameView = (TextView) rootView.findViewById(R.id.txt_icon_text_name);
		iconView = (ImageView) rootView.findViewById(R.id.img_icon_text_icon);
	}
	public void bindPosition(final int position){
		nameView.setText(""+adapter.getShareName(position));
		// The adapter supplies a drawable resource id. It is set as the icon's background rather
		// than its image source, so it fills the view's bounds.
		iconView.setBackgroundResource(adapter.getShareIconId(position));
	}

	public View getView(){
		return rootView;
	}
}
