/*
 * Shows message rows through SimpleSongHolder views, where each row is a DbTable with title and
 * content columns. setItems replaces the backing list without refreshing, so the caller has to
 * call notifyDataSetChanged for the list to redraw. getItem is bounds-checked and returns null
 * outside the list. The title and content getters pass that null on.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melnolin.framework.database.DbTable;
import com.melnolin.holder.SimpleSongHolder;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {
	private final static String TAG = MessageListAdapter.class.getSimpleName();
	private ArrayList<DbTable> items = null;
	private Context context=null;
	
	public MessageListAdapter(Context context) {
		super();
		this.context=context;
	}

	public String getTitle(int position) {
		// Goes through the bounds-checked getItem, so an out-of-range position or unset list
		// returns null instead of throwing.
		DbTable item = (DbTable)getItem(position);
		return item !=null ? item.getValue("title") : null;
	}

	public void setItems(ArrayList<DbTable> data) {
		// Keeps the caller's list by reference and does not notify the view.
		this.items = data;
	}
	
	public String getContent(int position) {
		DbTable item = (DbTable)getItem(position);
		return item !=null ? item.getValue("content") : null;
	}

	@Override
	public int getCount() {
		return items == null? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		if(items != null && (position >= 0 && position<items.size())){
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when setItems swaps the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleSongHolder holder;
		if(convertView == null) {
			holder = new SimpleSongHolder(context, this);
			holder.createView();
			convertView = holder.getRootView();
			convertView.setTag(holder);
		}
		else {
			holder = (SimpleSongHolder)convertView.getTag();
		}
		holder.bind(position);
		
		return convertView;
	}
	

}
