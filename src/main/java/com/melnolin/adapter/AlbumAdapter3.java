/*
 * Lists album entries from a DmNSong in a plain list, one AlbumItemHolder per row. Each holder is
 * bound with its position and this adapter, so it can query the getters here. For positions
 * outside the list, or once the model is missing, the album name falls back to a single space and
 * the song count to null.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.datamodel.DmNSong;
import com.melnolin.framework.core.BaseListAdapter;
import com.melnolin.holder.AlbumItemHolder;

public class AlbumAdapter3 extends BaseListAdapter {
	String TAG = AlbumAdapter3.class.getSimpleName();
	DmNSong albums = null;
	
	public AlbumAdapter3(Context context, DmNSong albums) {
		super(context);
		this.albums = albums;
	}

	public String getAlbumName(int position) {
		return (albums != null && (position >= 0) && ( position < albums.getCount())) ?
			albums.getSong(position).getValue("albumname") : " ";
	}

	/**
	 * Returns null, not a space, when out of range, so a caller building a label must handle null.
	 */
	public String getSongCount(int position) {
		return (albums != null && (position >= 0) && ( position < albums.getCount())) ?
				albums.getSong(position).getValue("songcount") : null;
	}

	@Override
	public int getCount() {
		return albums == null ? 0 : albums.getCount();
	}

	@Override
	public Object getItem(int position) {
		return albums == null ? null : albums.getSong(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the album list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumItemHolder holder;
		if(convertView == null) {
			// The holder is created without the adapter and receives it on every bind instead.
			holder = new AlbumItemHolder(context);
			holder.createView();
			convertView = holder.getView();
			convertView.setTag(holder);
		}
		else {
			holder = (AlbumItemHolder)convertView.getTag();
		}
		
		holder.bind(position, this);
		return convertView;
	}


}
