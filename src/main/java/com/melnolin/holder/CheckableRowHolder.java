/*
 * Holds one selectable row for a download-task list. It inflates the checkable song layout, fills
 * title and singer from a DownloadTaskAdapter and mirrors the adapter's checked state in a check
 * box. createView must be called before bindPosition or getView. A click on the select area goes
 * to Tool_MonkeyClick along with this holder and the stored position. onItemAction flips the box
 * for that area, and the check listener then records the new state in the adapter under the stored
 * position.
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
import com.melnolin.adapter.DownloadTaskAdapter;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.skin.SkinResources;

/**可选行
 * 
 *
 */
public class CheckableRowHolder implements OnClickListener,OnCheckedChangeListener,ItemClickListener
{
	/**
	 * Row index last bound. Every adapter read and the write in onCheckedChanged use it, so it
	 * must be current before the box is set.
	 */
	private int position;
	private Context context;
	private DownloadTaskAdapter adapter = null;
	
	private View rootView = null;
	private TextView titleView = null;
	private TextView subtitleView = null;
	private CheckBox checkBox = null;	

	/*************************************************************************************************************************
	 * 构造函数
	 ************************************************************************************************************************/
	public CheckableRowHolder(final Context context,final DownloadTaskAdapter adapter){
		this.context = context;
		this.adapter = adapter;
	}
	
	/*************************************************************************************************************************
	 * 设置函数
	 ************************************************************************************************************************/
	/** 根据xml设置布局内容 **/
	public void createView(){
		rootView = View.inflate(context, R.layout.listview_item_checkable_song,null);
		rootView.setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
		rootView.findViewById(R.id.view_check).setOnClickListener(this);
		titleView = (TextView) rootView.findViewById(R.id.txt_check_song_name);
		subtitleView = (TextView) rootView.findViewById(R.id.txt_check_song_singer);
		checkBox = (CheckBox) rootView.findViewById(R.id.chb_check_song_select);
		checkBox.setOnCheckedChangeListener(this);
	}
	/** 将相应的数据填充到布局上的指定位置 **/
	public void bindPosition(final int position){
		this.position = position;
		// Concatenating with an empty string turns a null title into the text "null".
		titleView.setText(""+adapter.getSongTitle(position));
		subtitleView.setText(""+adapter.getSingerName(position));
		checkBox.setChecked(adapter.isChecked(position));
	}
	
	/*************************************************************************************************************************
	 * 点击事件
	 ************************************************************************************************************************/	
	/** 复选框按钮点击事件 **/
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		adapter.setChecked(position, arg1);
	}
	/** 点击选择区域时切换复选框 **/
	@Override
	public void onItemAction(int code, String arg1, String arg2,
            AdapterView<?> parent, View view, int position){
		// Views other than the select area are ignored, and the position argument is not read
		// here. Only the box changes, and its listener does the adapter update.
		if(view.getId() == R.id.view_check){
			checkBox.setChecked(!checkBox.isChecked());
		}
	}
	/** 按钮点击事件 **/
	@Override
	public void onClick(View arg0) {
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, arg0, this.position, this);
	}
	
	/**
	 * @return rootView 根视图
	 */
	public View getView(){
		return rootView;
	}
}
