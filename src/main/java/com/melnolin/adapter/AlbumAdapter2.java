/*
 * Presents a SearchModel of albums as list rows, each drawn by a recycled HolderAlbum that calls
 * back into this adapter for the album id, name, publish time and cover. The adapter is also the
 * CacheCallbacks for cover loading. loadCover asks a BCacheImageView to fetch an image, and the
 * cache then calls getUrl and getLocalPath, which derive both locations from the album id at index
 * key. Both releasable checks return true. A null model gives an empty list, and the accessors
 * fall back to null or placeholder text for out-of-range positions.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.datamodel.SearchModel;
import com.melnolin.framework.bcache.BCacheImageView;
import com.melnolin.framework.bcache.CacheCallbacks;
import com.melnolin.framework.core.BaseListAdapter;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.holder.HolderAlbum;
import com.melnolin.tool.UrlBuilder;

public class AlbumAdapter2 extends BaseListAdapter implements CacheCallbacks {
    private SearchModel albums;

    public AlbumAdapter2(Context context, SearchModel albums) {
        super(context);
        this.albums = albums;

    }

    @Override
    public int getCount() {
        // A null model gives an empty list rather than an exception.
        return albums == null ? 0 : albums.getTotalCount();
    }

    @Override
    public Object getItem(int position) {
        return albums == null ? null : albums.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderAlbum item = null;
        View itemView;

        // A new row creates a holder and stores it in its view's tag, while a recycled row gets
        // its holder back from that tag. Each row view therefore keeps one holder for its
        // lifetime, and bind only updates the content.
        if (convertView == null) {
            item = new HolderAlbum(context, this);
            item.createView();
            itemView = item.getView();
            itemView.setTag(item);
        } else {
            itemView = convertView;
            item = (HolderAlbum) convertView.getTag();
        }

        // Logs each bound position at error level with an empty tag.
        LogUtil.error("", "专辑:" + position);

        item.bind(position);

        return itemView;
    }

    @Override
    public boolean isMemoryReleasable(int position, int key) {
        return true;
    }

    @Override
    public boolean isDiskReleasable(int position, int key) {
        return true;
    }

    /** 根据专辑id获取专辑封面的url */
    @Override
    public String getUrl(int position, int key) {

        // Both location methods pass the album id at index key to UrlBuilder, so a key outside the
        // model passes a null id.
        return UrlBuilder.getImageUrl("103", getAlbumId(key), "s_");
    }

    public boolean loadCover(int position, BCacheImageView view, int key) {
        // Only in-range positions start a load. The call passes this adapter as the callbacks,
        // which is how getUrl and getLocalPath are reached. The method returns false whether or
        // not a load was started.
        if (this.albums != null && position >= 0 && position < albums.getTotalCount()) {
            view.loadImage(24736, position, key, true,
                    false, this);
        }
        return false;
    }

    /** 根据专辑id获取专辑封面的本地路径 */
    @Override
    public String getLocalPath(int position, int key) {

        return UrlBuilder.buildImageUrl("103", getAlbumId(key), "s_");
    }

    public String getAlbumId(int position) {
        String albumId = null;
        if (albums != null && position >= 0 && position < albums.getTotalCount()) {
            albumId = albums.getItem(position).getValue("albumid");
        }
        return albumId;
    }

    public String getAlbumName(int position) {
        // A null model or an out-of-range position returns this placeholder instead of null. An
        // in-range row returns whatever the table holds for albumname.
        String albumName = "暂无";
        if (albums != null && position >= 0 && position < albums.getTotalCount()) {
            DbTable item = albums.getItem(position);
            albumName = item.getValue("albumname");
        }
        return albumName;
    }

    public String getPublishTime(int position) {
        String publishTime = "未知";
        if (albums != null && position >= 0 && position < albums.getTotalCount()) {
            DbTable item = albums.getItem(position);
            publishTime = item.getValue("pubtime");
        }
        return publishTime;
    }

}
