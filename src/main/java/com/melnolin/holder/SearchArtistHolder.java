/*
 * Builds one artist row for search results: an avatar from the shared image cache, a name, and
 * song and album counts. createView must run before bindPosition. It hooks the image view to this
 * holder as its cache-manager provider, which hands back the application-wide cache. bindPosition
 * passes the holder itself to the adapter's count getters, and updateCounts lets the counts be
 * rewritten later without rebinding.
 */
package com.melnolin.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melnolin.OMApplication;
import com.melnolin.R;
import com.melnolin.adapter.AdapterSearchArtist;
import com.melnolin.framework.bcache.BCacheImageView;
import com.melnolin.framework.bcache.BCacheManager;
import com.melnolin.framework.bcache.CacheManagerProvider;
import com.melnolin.skin.SkinResources;

public class SearchArtistHolder implements CacheManagerProvider
{
	int position;
	private View rootView = null;
	BCacheImageView imageView = null;
	TextView nameView = null;
	TextView songCountView = null;
	TextView albumCountView = null;
    AdapterSearchArtist adapter = null;
    /**
     * Holds the value of adapter.getSingerId for the bound row, and getSingerName returns it.
     */
    private String singerName = null;
	Context context;
	public SearchArtistHolder(final Context context,AdapterSearchArtist adapter){
		this.context = context;
		this.adapter = adapter;
	}
	
	@Override
	public BCacheManager getCacheManager(){
		return OMApplication.getInstance().getCacheManager();
	}
	
	public void bindPosition(final int position){
		this.position = position;
		singerName = adapter.getSingerId(position);
		nameView.setText(adapter.getSingerName(position));
		adapter.loadImage(this.position, imageView, -1);
		songCountView.setText(adapter.getSongCount(this)+"首歌");
		albumCountView.setText(adapter.getAlbumCount(this)+"张专辑");
	}
	
	public void updateCounts(int songCount, int albumCount){
		// The null checks let updateCounts run before createView without failing; in that case it
		// does nothing.
		if(songCountView != null){
			songCountView.setText(songCount + "首歌");
		}
		if (albumCountView != null) {
			albumCountView.setText(albumCount + "张专辑");
		}
	}
	
	public void createView(){
		rootView = View.inflate(context, R.layout.listview_item_artist,null);
		rootView.setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
		// The default singer drawable is taken from the current skin and set on a separate
		// placeholder view next to the cached image view.
		rootView.findViewById(R.id.artistImageDefault).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_default_singer"));
		imageView = (BCacheImageView)rootView.findViewById(R.id.artistImage);
		imageView.setCacheManagerProvider(this);
		nameView = (TextView) rootView.findViewById(R.id.txt_artist_name);
		songCountView = (TextView) rootView.findViewById(R.id.txt_artist_song_count);
		albumCountView = (TextView) rootView.findViewById(R.id.txt_artist_album_count);
	}
	public View getView(){
		return rootView;
	}
	public String getSingerName(){
		return singerName;
	}
}
