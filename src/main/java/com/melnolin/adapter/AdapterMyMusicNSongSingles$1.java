package com.melnolin.adapter;

import android.content.DialogInterface;

import com.melnolin.framework.database.DbTable;

/**
 * Dialog confirm handler. It clears the selection and check mark for the position, deletes that
 * song's record, then asks for a reload. The position must be within the checked array.
 */
class AdapterMyMusicNSongSingles$1
  implements DialogInterface.OnClickListener
{
  final SongSinglesController controller;
  final int position;

  AdapterMyMusicNSongSingles$1(SongSinglesController paramSongSinglesController, int paramInt)
  {
    this.controller = paramSongSinglesController;
    this.position = paramInt;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.controller.selectedPosition = -1;
    this.controller.checked[this.position] = false;
    DbTable[] arrayOfDbTable = new DbTable[1];
    arrayOfDbTable[0] = this.controller.songs.getRecord(this.position);
    this.controller.songs.deleteRecords(arrayOfDbTable);
    this.controller.songs.requestLoad(536870912, 6);
  }
}
