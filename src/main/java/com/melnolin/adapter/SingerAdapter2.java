/*
 * Lists singer entries from a DmNSong in a plain list, one SingerItemHolder per row, shaped like
 * the album list. Each holder is bound with its position and this adapter. For positions outside
 * the list, or once the model is missing, getSingerName falls back to a single space and
 * getSongCount to null.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.datamodel.DmNSong;
import com.melnolin.framework.core.BaseListAdapter;
import com.melnolin.holder.SingerItemHolder;

public class SingerAdapter2 extends BaseListAdapter {
	String TAG = SingerAdapter2.class.getSimpleName();
	DmNSong singers = null;
	
	public SingerAdapter2(Context context, DmNSong singers) {
		super(context);
		this.singers = singers;
	}

	public String getSingerName(int position) {
		return (singers != null && (position >= 0) && ( position < singers.getCount())) ?
				singers.getSong(position).getValue("singername") : " ";
	}

	public String getSongCount(int position) {
		// Returns null, not a space, when out of range, so callers must handle null.
		return (singers != null && (position >= 0) && ( position < singers.getCount())) ?
				singers.getSong(position).getValue("songcount") : null;
	}

	@Override
	public int getCount() {
		return singers == null ? 0 : singers.getCount();
	}

	@Override
	public Object getItem(int position) {
		return singers == null ? null : singers.getSong(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the singer list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SingerItemHolder holder;
		if(convertView == null) {
			// The holder is created without the adapter and receives it on every bind instead.
			holder = new SingerItemHolder(context);
			holder.createView();
			convertView = holder.getView();
			convertView.setTag(holder);
		}
		else {
			holder = (SingerItemHolder)convertView.getTag();
		}
		
		holder.bind(position, this);
		return convertView;
	}


}
