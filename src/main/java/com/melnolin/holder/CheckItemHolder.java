/*
 * Builds one checkable song row from a layout and keeps its check box in step with the adapter's
 * checked state for each position. createView must run before bindPosition, which records the
 * position and fills song name, singer name and check state from the adapter. A tap on the select
 * area is passed to Tool_MonkeyClick together with this holder and the stored position.
 * onItemAction flips the box when the view is that area, and each check change is written back to
 * the adapter under the stored position.
 */
package com.melnolin.holder;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.adapter.CheckableSongAdapter;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.skin.SkinResources;

public class CheckItemHolder implements OnClickListener,OnCheckedChangeListener,ItemClickListener{
	int position;
	private View rootView = null;
	TextView titleView = null;
	TextView subtitleView = null;
	CheckBox checkBox = null;
	CheckableSongAdapter adapter = null;
	Context context;
	public CheckItemHolder(final Context context,CheckableSongAdapter adapter){
		this.context = context;
		this.adapter = adapter;
	}
	public void createView(){
		rootView = View.inflate(context, R.layout.listview_item_checkable_song,null);
		rootView.setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
		rootView.findViewById(R.id.view_check).setOnClickListener(this);
		titleView = (TextView) rootView.findViewById(R.id.txt_check_song_name);
		subtitleView = (TextView) rootView.findViewById(R.id.txt_check_song_singer);
		checkBox = (CheckBox) rootView.findViewById(R.id.chb_check_song_select);
		checkBox.setOnCheckedChangeListener(this);
	}
	public void bindPosition(final int position){
		this.position = position;
		titleView.setText(""+adapter.getSongName(position));
		subtitleView.setText(""+adapter.getSingerName(position));
		// The position is stored before this call because setChecked fires onCheckedChanged when
		// the state changes. That write-back must land on the newly bound row, not on the row this
		// reused view showed before.
		checkBox.setChecked(adapter.isChecked(position));
	}
	
	@Override
	public void onItemAction(int code, String arg1, String arg2,
            AdapterView<?> parent, View view, int position){
		if(view.getId() == R.id.view_check){
			checkBox.setChecked(!checkBox.isChecked());
		}
	}
	
	public View getView(){
		return rootView;
	}
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		adapter.setChecked(position, arg1);
	}
	@Override
	public void onClick(View arg0) {
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, arg0, this.position, this);
	}
}
