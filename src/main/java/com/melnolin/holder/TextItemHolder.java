/*
 * Builds one text row for a list of field values and fills it from an ArrayFieldAdapter. The
 * layout is inflated in createView, and bindPosition sets the row's text to the adapter's field
 * value at that position.
 */
package com.melnolin.holder;

import com.melnolin.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melnolin.adapter.ArrayFieldAdapter;
import com.melnolin.skin.SkinResources;

/**文本行
 * 
 *
 */
public class TextItemHolder
{
	/** Context上下文 **/
	private Context context;
	/** Adapter适配器 **/
	private ArrayFieldAdapter adapter;
	
	/** View根视图 **/
	private View rootView = null;
	/** TextView显示区域 **/
	private TextView textView = null;

	/*************************************************************************************************************************
	 * 构造函数
	 ************************************************************************************************************************/
	public TextItemHolder(final Context context,final ArrayFieldAdapter adapter){
		this.context = context;
		this.adapter = adapter;
	}
	
	/*************************************************************************************************************************
	 * 设置函数
	 ************************************************************************************************************************/
	/** 根据xml设置布局内容 **/
	public void createView(){
		rootView = View.inflate(context, R.layout.holder_text_item,null);
		rootView.setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
		textView = (TextView) rootView.findViewById(R.id.txt_display_text);
	}
	/** 将数据绑定到布局指定位置 **/
	public void bindPosition(final int position){
		// The null check makes a bindPosition call before createView do nothing rather than fail.
		// A null field value still shows as the text "null" through the string concatenation.
		if(textView != null){
			textView.setText(""+adapter.getFieldValue(position));
		}
	}
	
	/**
	 * @return rootView 根视图
	 */
    public View getView()
    {
        return rootView;
    }
}
