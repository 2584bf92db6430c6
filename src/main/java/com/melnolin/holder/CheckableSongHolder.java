/*
 * Builds one song-picking list row with a title, a subtitle and a checkbox, and keeps the checkbox
 * in step with the adapter's selection for the bound position. createView must run before bind,
 * because bind writes to the views that createView looks up. A tap on the row goes through onClick
 * to Tool_MonkeyClick, with this holder passed as the ItemClickListener. onItemAction flips the
 * checkbox, and the checkbox listener then stores the new state with adapter.setSelected.
 */
package com.melnolin.holder;

import com.melnolin.R;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melnolin.adapter.SongSelectAdapter;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.skin.SkinResources;

public class CheckableSongHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ItemClickListener {

    private View rootView = null;
    TextView titleView = null;
    TextView subtitleView = null;
    CheckBox checkBox = null;
    Context context;
    SongSelectAdapter adapter = null;
    
    public CheckableSongHolder(Context context, SongSelectAdapter adapter){
        this.context = context;
        this.adapter = adapter;
    }
    
    public void createView(){
       rootView = View.inflate(context, R.layout.holder_checkable_song, null);
       rootView.setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
       rootView.findViewById(R.id.ml_rsl_xlistitem_song_select_layout).setOnClickListener(this);
       titleView = (TextView)rootView.findViewById(R.id.ml_rsl_xlistitem_song_select_text);
       subtitleView = (TextView)rootView.findViewById(R.id.ml_rsl_xlistitem_song_select_extra_text);
       checkBox = (CheckBox)rootView.findViewById(R.id.ml_rsl_xlistitem_song_select_cb);
       // The listener is registered once here, so every later checked-state change is written back
       // to the adapter, including the changes that bind makes.
       checkBox.setOnCheckedChangeListener(this);
    }
    
    int position = 0;
    
    public void bind(int position){
        // Position is set before setChecked below. If the checked state changes, onCheckedChanged
        // fires and writes to this row's entry, not to the row the holder showed before.
        this.position = position;        
        // The empty-string prefix turns a null name into the text "null" instead of passing null
        // on.
        titleView.setText("" + adapter.getSongName(position));
        subtitleView.setText("" + adapter.getSingerName(position));
        checkBox.setChecked(adapter.isSelected(position));
    }
    
    @Override
    public void onItemAction(int aid, String tag, String property, AdapterView<?> parent,
                             View view, int position) {
        // tapping the row toggles the checkbox
        if(view.getId() == R.id.ml_rsl_xlistitem_song_select_layout){
            checkBox.setChecked(!checkBox.isChecked());
        }
    }
    
    public View getRootView(){
    	return rootView;
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		adapter.setSelected(position, isChecked);
		
	}

	@Override
	public void onClick(View v) {
		Tool_MonkeyClick.getInstance().onClick(0, null,
				null, null, v, position, this);
		
	}

}
