package com.melnolin.adapter;

import com.melnolin.datamodel.DmSongDetail;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.datamodel.DataModelListener;
import com.melnolin.holder.SearchArtistHolder;

/**
 * Receives count results for one singer name, stores them in songCounts and updates every holder
 * showing that name.
 */
class AdapterSearchArtist$CallBackHandler
  implements DataModelListener
{
  final AdapterSearchArtist adapter;
  private String singerId;

  public AdapterSearchArtist$CallBackHandler(AdapterSearchArtist paramAdapterSearchArtist, String paramString)
  {
    this.adapter = paramAdapterSearchArtist;
    this.singerId = paramString;
  }

  @Override
  public void onDataChanged(int paramInt1, int paramInt2, int paramInt3)
  {
    // Stays -1 when the value does not parse.
    int i = -1;
    synchronized (AdapterSearchArtist.lock)
    {
      Integer[] arrayOfInteger2 = this.adapter.songCounts.get(this.singerId);
      // The second argument matches the id given to requestLoad: 1 for songs, 2 for albums.
      if (paramInt2 == 1)
      {
        // Applied only when the third argument is 999901 and a request for this name is still
        // pending.
        if ((paramInt3 == 999901) && (this.adapter.pendingSongRequests != null))
        {
          DmSongDetail localDmSongDetail = this.adapter.pendingSongRequests.get(this.singerId);
          if (localDmSongDetail != null)
          {
            // The pending entry is removed before use, so a repeated callback for the same name
            // changes nothing.
            this.adapter.pendingSongRequests.remove(this.singerId);
            DbTable localDbTable = localDmSongDetail.getSong(0);
            if (localDbTable != null)
            {
              String str1 = localDbTable.getValue("singersongcount");
              try
              {
                i = Integer.valueOf(str1).intValue();
              }
              catch (Exception localException2)
              {
                localException2.printStackTrace();
              }
              // Keeps the album count from an existing entry, or -1 when there is none.
              if (arrayOfInteger2 != null)
                this.adapter.songCounts.put(this.singerId, new Integer[] { Integer.valueOf(i), arrayOfInteger2[1] });
              else
                this.adapter.songCounts.put(this.singerId, new Integer[] { Integer.valueOf(i), Integer.valueOf(-1) });
              Integer[] localObject3 = this.adapter.songCounts.get(this.singerId);
              // Every holder showing this singer name is updated, not only the one that asked.
              for (SearchArtistHolder localSearchArtistHolder2 : this.adapter.holders)
              {
                if ((localSearchArtistHolder2 != null) && (this.singerId.equals(localSearchArtistHolder2.getSingerName())))
                  localSearchArtistHolder2.updateCounts(localObject3[0].intValue(), localObject3[1].intValue());
              }
            }
          }
        }
      }
      else if ((paramInt2 == 2) && (paramInt3 == 999901) && (this.adapter.pendingAlbumRequests != null))
      {
        DmSongDetail localDmSongDetail = this.adapter.pendingAlbumRequests.get(this.singerId);
        if (localDmSongDetail != null)
        {
          // Removed before use, as for songs, so a repeated callback does nothing.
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
              i = -1;
            }
            // Keeps the song count from an existing entry, or -1 when there is none.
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
