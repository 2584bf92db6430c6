/*
 * Adapter for artist search results that reads singer names and ids from a SearchModel and hands
 * each row to a SearchArtistHolder. Song and album counts per singer are fetched lazily:
 * getSongCount and getAlbumCount return a positive cached value from songCounts, otherwise they
 * start a DmSongDetail request, record it in a pending map and return 0. CallBackHandler takes the
 * reply, stores the parsed count in songCounts and pushes the new pair to every created holder
 * showing that singer. Images load through BCacheImageView with this adapter as the callbacks that
 * supply the URL and local path for a position.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.datamodel.DmSongDetail;
import com.melnolin.datamodel.SearchModel;
import com.melnolin.framework.bcache.BCacheImageView;
import com.melnolin.framework.bcache.CacheCallbacks;
import com.melnolin.framework.core.BaseListAdapter;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.holder.SearchArtistHolder;
import com.melnolin.tool.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;

import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.datamodel.DataModelListener;
public class AdapterSearchArtist extends BaseListAdapter
  implements CacheCallbacks
{
  private SearchModel dataModel;
  /**
   * Keyed by singer name; each value is {song count, album count}, with -1 for a count not yet
   * known or not parsed.
   */
  HashMap<String, Integer[]> songCounts;
  /**
   * Every holder getView has created, kept so count replies can reach rows showing the matching
   * singer.
   */
  ArrayList<SearchArtistHolder> holders;
  /**
   * Static, so one lock is shared by all instances; only the reply handler takes it, not the
   * request methods.
   */
  static Object lock = new Object();
  /**
   * Requests in flight keyed by singer name; the handler removes the entry when it applies a
   * reply, and a reply whose entry is gone is ignored.
   */
  HashMap<String, DmSongDetail> pendingSongRequests;
  HashMap<String, DmSongDetail> pendingAlbumRequests;

  public AdapterSearchArtist(Context paramContext, SearchModel paramSearchModel)
  {
    super(paramContext);
    this.dataModel = paramSearchModel;
    this.songCounts = new HashMap();
    this.holders = new ArrayList();
    this.pendingSongRequests = new HashMap();
    this.pendingAlbumRequests = new HashMap();
  }

  public int getSongCount(SearchArtistHolder paramSearchArtistHolder)
  {
    int i;
    String str = paramSearchArtistHolder.getSingerName();
    Integer[] arrayOfInteger = this.songCounts.get(str);
    // A stored 0 or -1 counts as missing, so it starts another request; each call made before the
    // reply arrives starts a new request and replaces the pending entry for that name.
    if ((arrayOfInteger != null) && (arrayOfInteger.length > 0) && (arrayOfInteger[0].intValue() > 0))
    {
      i = arrayOfInteger[0].intValue();
    }
    else
    {
      // The handler is keyed by the singer name, which is also what replies and holders are
      // matched against.
      DmSongDetail localDmSongDetail = new DmSongDetail("125", str, new CallBackHandler(this, str));
      this.pendingSongRequests.put(str, localDmSongDetail);
      localDmSongDetail.requestLoad(1073741824, 1);
      i = 0;
    }
    return i;
  }

  public String getSingerId(int paramInt)
  {
    String str2 = null;
    // Null when there is no model or the position is out of range.
    if ((this.dataModel != null) && (paramInt >= 0) && (paramInt < this.dataModel.getTotalCount()))
      str2 = this.dataModel.getItem(paramInt).getValue("singerid");
    return str2;
  }

  @Override
  public String getUrl(int paramInt1, int paramInt2)
  {
    // getUrl and getLocalPath ignore their first argument; both build the image location from the
    // singer id at the position given second, getUrl through getImageUrl and getLocalPath through
    // buildImageUrl.
    String str1 = "102";
    String str2 = getSingerId(paramInt2);
    String str3 = UrlBuilder.getImageUrl(str1, str2, "s_");
    return str3;
  }

  public boolean loadImage(int paramInt1, BCacheImageView paramBCacheImageView, int paramInt2)
  {
    if ((this.dataModel != null) && (paramInt1 >= 0) && (paramInt1 < this.dataModel.getTotalCount()))
    {
      int i = 24720;
      // Passes this adapter as the CacheCallbacks for the load; the method returns false in every
      // case.
      paramBCacheImageView.loadImage(i, paramInt1, paramInt2, true, false, this);
    }
    return false;
  }

  public int getAlbumCount(SearchArtistHolder paramSearchArtistHolder)
  {
    String str = paramSearchArtistHolder.getSingerName();
    Integer[] arrayOfInteger = this.songCounts.get(str);
    int i = 0;
    // Index 1 of the stored pair holds the album count; as with songs, 0 or -1 starts a new
    // request.
    if ((arrayOfInteger != null) && (arrayOfInteger.length > 1) && (arrayOfInteger[1].intValue() > 0))
    {
      i = arrayOfInteger[1].intValue();
      return i;
    }
    DmSongDetail localDmSongDetail = new DmSongDetail("126", str, new CallBackHandler(this, str));
    this.pendingAlbumRequests.put(str, localDmSongDetail);
    localDmSongDetail.requestLoad(1073741824, 2);
    return i;
  }

  public String getSingerName(int paramInt)
  {
    // A single space rather than null when the position is out of range or there is no model.
    String str = " ";
    if ((this.dataModel != null) && (paramInt >= 0) && (paramInt < this.dataModel.getTotalCount()))
      str = this.dataModel.getItem(paramInt).getValue("singername");
    return str;
  }

  @Override
  public String getLocalPath(int paramInt1, int paramInt2)
  {
    String str1 = "102";
    String str2 = getSingerId(paramInt2);
    return UrlBuilder.buildImageUrl(str1, str2, "s_");
  }

  @Override
  public boolean isMemoryReleasable(int paramInt1, int paramInt2)
  {
    // Every entry's memory and disk copies are reported releasable.
    return true;
  }

  @Override
  public boolean isDiskReleasable(int paramInt1, int paramInt2)
  {
    return true;
  }

  @Override
  public int getCount()
  {
    return this.dataModel == null ? 0 : this.dataModel.getTotalCount();
  }

  @Override
  public Object getItem(int paramInt)
  {
    return this.dataModel == null ? null : this.dataModel.getItem(paramInt);
  }

  @Override
  public long getItemId(int paramInt)
  {
    return paramInt;
  }

  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    SearchArtistHolder localSearchArtistHolder;
    if (paramView == null)
    {
      // New rows are built through the holder and tagged with it; reused rows get their holder
      // back from the tag.
      localSearchArtistHolder = new SearchArtistHolder(this.context, this);
      localSearchArtistHolder.createView();
      paramView = localSearchArtistHolder.getView();
      paramView.setTag(localSearchArtistHolder);
      // Holders are never removed, so this list grows with each newly created row.
      this.holders.add(localSearchArtistHolder);
    }
    else
    {
      localSearchArtistHolder = (SearchArtistHolder)paramView.getTag();
    }
    LogUtil.error("", "歌手:" + paramInt);
    localSearchArtistHolder.bindPosition(paramInt);
    return paramView;
  }

  static class CallBackHandler
    implements DataModelListener
  {
    final AdapterSearchArtist adapter;
    /**
     * Holds the singer name the request was started for, used both as the key into the adapter's
     * maps and to match holders.
     */
    private String singerId;

    public CallBackHandler(AdapterSearchArtist paramAdapterSearchArtist, String paramString)
    {
      this.adapter = paramAdapterSearchArtist;
      this.singerId = paramString;
    }

    @Override
    public void onDataChanged(int paramInt1, int paramInt2, int paramInt3)
    {
      int i = -1;
      synchronized (AdapterSearchArtist.lock)
      {
        Integer[] arrayOfInteger2 = this.adapter.songCounts.get(this.singerId);
        // paramInt2 of 1 is handled as a song-count reply from pendingSongRequests and 2 as an
        // album-count reply; other values and unsuccessful results change nothing.
        if (paramInt2 == 1)
        {
          if ((paramInt3 == DataModelListener.RET_SUCCESS) && (this.adapter.pendingSongRequests != null))
          {
            DmSongDetail localDmSongDetail = this.adapter.pendingSongRequests.get(this.singerId);
            if (localDmSongDetail != null)
            {
              this.adapter.pendingSongRequests.remove(this.singerId);
              DbTable localDbTable = localDmSongDetail.getSong(0);
              if (localDbTable != null)
              {
                String str1 = localDbTable.getValue("singersongcount");
                try
                {
                  // On a parse failure i keeps its initial -1.
                  i = Integer.valueOf(str1).intValue();
                }
                catch (Exception localException2)
                {
                  localException2.printStackTrace();
                }
                // Keeps any album count already stored. Example: a reply of "42" with no entry
                // stores {42, -1}; a later album reply of "3" makes it {42, 3}, and matching
                // holders get updateCounts(42, 3).
                if (arrayOfInteger2 != null)
                  this.adapter.songCounts.put(this.singerId, new Integer[] { Integer.valueOf(i), arrayOfInteger2[1] });
                else
                  this.adapter.songCounts.put(this.singerId, new Integer[] { Integer.valueOf(i), Integer.valueOf(-1) });
                Integer[] localObject3 = this.adapter.songCounts.get(this.singerId);
                for (SearchArtistHolder localSearchArtistHolder2 : this.adapter.holders)
                {
                  // Compares by name, so every holder currently showing this singer is updated,
                  // including several rows with the same name.
                  if ((localSearchArtistHolder2 != null) && (this.singerId.equals(localSearchArtistHolder2.getSingerName())))
                    localSearchArtistHolder2.updateCounts(localObject3[0].intValue(), localObject3[1].intValue());
                }
              }
            }
          }
        }
        else if ((paramInt2 == 2) && (paramInt3 == DataModelListener.RET_SUCCESS) && (this.adapter.pendingAlbumRequests != null))
        {
          DmSongDetail localDmSongDetail = this.adapter.pendingAlbumRequests.get(this.singerId);
          if (localDmSongDetail != null)
          {
            this.adapter.pendingAlbumRequests.remove(this.singerId);
            DbTable localDbTable = localDmSongDetail.getSong(0);
            if (localDbTable != null)
            {
              String str2 = localDbTable.getValue("singeralbumcount");
              try
              {
                i = Integer.valueOf(str2).intValue();
              }
              catch (Exception localException1)
              {
                localException1.printStackTrace();
                // Reset to -1 here, matching the song path's behaviour on a parse failure.
                i = -1;
              }
              if (arrayOfInteger2 != null)
                this.adapter.songCounts.put(this.singerId, new Integer[] { arrayOfInteger2[0], Integer.valueOf(i) });
              else
                this.adapter.songCounts.put(this.singerId, new Integer[] { Integer.valueOf(-1), Integer.valueOf(i) });
              Integer[] localObject3 = this.adapter.songCounts.get(this.singerId);
              for (SearchArtistHolder localSearchArtistHolder1 : this.adapter.holders)
              {
                if ((localSearchArtistHolder1 != null) && (this.singerId.equals(localSearchArtistHolder1.getSingerName())))
                  localSearchArtistHolder1.updateCounts(localObject3[0].intValue(), localObject3[1].intValue());
              }
            }
          }
        }
      }
    }
  }
}
