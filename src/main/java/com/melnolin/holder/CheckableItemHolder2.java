/*
 * Inflates and fills one list row showing a song name, a singer name and a checkbox. The checked
 * state is kept in the adapter rather than in the view. initViews must run before bind, which
 * records the row position and copies the three values from the adapter. A tap on the row layout
 * goes through Tool_MonkeyClick back to onItemAction, which flips the checkbox. The checkbox
 * listener then writes the new state to the adapter at the recorded position.
 */
package com.melnolin.holder;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.adapter.SelectableSongAdapter2;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.skin.SkinResources;

public class CheckableItemHolder2 implements View.OnClickListener,CompoundButton.OnCheckedChangeListener, ItemClickListener {
	private View rootView = null;
	TextView titleText = null;
	TextView countText = null;
	CheckBox checkBox = null;
	SelectableSongAdapter2 adapter = null;
	Context context;
	int position;
	
	public CheckableItemHolder2(Context context,SelectableSongAdapter2 adapter) {
		this.context = context;
		this.adapter = adapter;
	}


	public void initViews() {
		rootView = View.inflate(context, R.layout.holder_checkable_item_2, null);
		rootView.setBackgroundDrawable(SkinResources.getDrawable(context,"selector_common_utilbar"));
		titleText = (TextView)rootView.findViewById(R.id.textCheckableItemTitle);
		rootView.findViewById(R.id.layCheckableItem).setOnClickListener(this);
		countText = (TextView)rootView.findViewById(R.id.textCheckableItemCount);
		checkBox = (CheckBox)rootView.findViewById(R.id.checkBoxCheckableItem);
		checkBox.setOnCheckedChangeListener(this);
	}


	public void bind(int position) {
		// This must be set before setChecked below. setChecked fires onCheckedChanged when the
		// state changes, and that call writes to the adapter at this field, so a stale index would
		// copy this row's state onto the previously bound row.
		this.position = position;
		titleText.setText(""+adapter.getSongName(position));
		countText.setText(""+adapter.getSingerName(position));
		checkBox.setChecked(adapter.isChecked(position));
	}


	@Override
	public void onItemAction(int event_type, String str1, String str2,
			AdapterView<?> adapterView, View view, int position) {
		// Only taps on the row layout toggle the box. The flip then fires onCheckedChanged, which
		// stores the state.
		if(view.getId() == R.id.layCheckableItem) {
			checkBox.setChecked(!checkBox.isChecked());
		}
	}

	public View getRootView() {
		return rootView;
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		adapter.setChecked(position, isChecked);
	}

	@Override
	public void onClick(View view) {
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, position,
				this);
	}
}
