/*
 * Inflates and fills one local-folder row with a name and a checkbox, keeping the checked state in
 * the adapter. initViews must run before bind, and bind stores the position and reads the name and
 * checked flag from the adapter. initViews registers only the checkbox listener, so toggling the
 * box writes its new state straight back to the adapter at the stored position.
 */
package com.melnolin.holder;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.adapter.LocalFolderAdapter;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.skin.SkinResources;

public class CheckboxItemHolder implements View.OnClickListener,CompoundButton.OnCheckedChangeListener, ItemClickListener {
	private View rootView = null;
	TextView nameText = null;
	CheckBox checkBox = null;
	LocalFolderAdapter adapter = null;
	Context context;
	int position;
	
	public CheckboxItemHolder(Context context,LocalFolderAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
	}

	public void initViews() {
		rootView = View.inflate(context, R.layout.holder_checkbox_item, null);
		rootView.setBackgroundDrawable(SkinResources.getDrawable(context,
				"selector_common_utilbar"));
		nameText = (TextView)rootView.findViewById(R.id.textCheckboxItemTitle);
		checkBox = (CheckBox)rootView.findViewById(R.id.checkboxCheckboxItem);
		checkBox.setOnCheckedChangeListener(this);
	}

	public void bind(int position) {
		// This is assigned before setChecked because setChecked triggers onCheckedChanged, which
		// writes to the adapter at this index.
		this.position = position;
		nameText.setText(""+adapter.getLocalFolderName(position));
		checkBox.setChecked(adapter.isChecked(position));
	}

	@Override
	public void onItemAction(int event_type, String str1, String str2, AdapterView<?> adapterView, View view, int position) {
		
	}

	public View getRootView() {
		return rootView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeping the state in the adapter lets a holder bound to another folder show that
		// folder's own value.
		adapter.setChecked(position, isChecked);
	}

	@Override
	public void onClick(View view) {
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, position,
				this);
	}
}
