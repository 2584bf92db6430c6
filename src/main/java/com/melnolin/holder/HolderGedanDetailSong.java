/*
 * Drives one expandable song row in a list backed by a PinnedSongAdapter. createView inflates and
 * skins the row and wires the expand button and four action buttons to onClick. bind fills the
 * index, name and artist and shows the like state, and queryLikeStatus asks a FolderModel for that
 * song's like flag. Clicks pass through Tool_MonkeyClick with this holder as the item listener and
 * are handled in onItemAction by view id. FolderModel results come back to onDataChanged, keyed by
 * the request code 8, 9 or 12. The like state lives in the adapter's single all-selected flag, not
 * in a per-row value.
 */
package com.melnolin.holder;

import com.melnolin.R;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.adapter.PinnedSongAdapter;
import com.melnolin.custom.component.PlaylistPickDialog;
import com.melnolin.dl.DownloadManagerHelper;
import com.melnolin.dl.SongResource;
import com.melnolin.datamodel.FolderModel;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.datamodel.DataModelListener;
import com.melnolin.framework.storage.DeviceParams;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;
import com.melnolin.tool.UserSession;

public class HolderGedanDetailSong
  implements View.OnClickListener, ItemClickListener, DataModelListener
{
  private View root = null;
  TextView indexView = null;
  TextView nameView = null;
  TextView artistView = null;
  Button playButton = null;
  /**
   * Holds the like-status request started by queryLikeStatus. onDataChanged reads the reply from
   * it, and a new query replaces it.
   */
  FolderModel request = null;
  ImageView likeIcon = null;
  TextView likeText = null;
  PinnedSongAdapter adapter;
  Context context;
  /**
   * Row position set by bind. queryLikeStatus, onDataChanged and onClick all use it, so bind must
   * run before them.
   */
  int position;

  public HolderGedanDetailSong(Context paramContext, PinnedSongAdapter paramPinnedSongAdapter)
  {
    this.context = paramContext;
    this.adapter = paramPinnedSongAdapter;
  }

  public void createView()
  {
    // Must run before bind, queryLikeStatus or showNormalState, because those write to the views
    // found here.
    this.root = View.inflate(this.context, R.layout.holder_gedan_detail_song, null);
    this.root.setBackgroundDrawable(SkinResources.getDrawable(this.context, "selector_common_utilbar"));
    this.playButton = ((Button)this.root.findViewById(R.id.gedan_song_expand));
    this.playButton.setOnClickListener(this);
    this.root.findViewById(R.id.accordion_favourite_button).setBackgroundDrawable(SkinResources.getDrawable(this.context, "selector_common_dealbar"));
    this.root.findViewById(R.id.accordion_addto_button).setBackgroundDrawable(SkinResources.getDrawable(this.context, "selector_common_dealbar"));
    this.root.findViewById(R.id.accordion_download_button).setBackgroundDrawable(SkinResources.getDrawable(this.context, "selector_common_dealbar"));
    this.root.findViewById(R.id.accordion_share_button).setBackgroundDrawable(SkinResources.getDrawable(this.context, "selector_common_dealbar"));
    // All five buttons share this holder as their click listener; onItemAction tells them apart by
    // view id.
    this.root.findViewById(R.id.accordion_favourite_button).setOnClickListener(this);
    this.root.findViewById(R.id.accordion_addto_button).setOnClickListener(this);
    this.root.findViewById(R.id.accordion_download_button).setOnClickListener(this);
    this.root.findViewById(R.id.accordion_share_button).setOnClickListener(this);
    this.likeText = ((TextView)this.root.findViewById(R.id.favourite_button_text));
    this.likeIcon = ((ImageView)this.root.findViewById(R.id.favourite_button_icon));
    this.indexView = ((TextView)this.root.findViewById(R.id.gedan_song_index));
    this.nameView = ((TextView)this.root.findViewById(R.id.gedan_song_name));
    this.artistView = ((TextView)this.root.findViewById(R.id.gedan_song_artist));
  }

  public void bind(int paramInt)
  {
    this.position = paramInt;
    // The shown index is 1-based: position 0 displays "1".
    this.indexView.setText("" + (paramInt + 1));
    this.nameView.setText(this.adapter.getVisibleView(paramInt));
    this.artistView.setText(this.adapter.getSingerName(paramInt));

    // isAllSelected takes no position, so every row bound from the same adapter shows the same
    // like state until a status reply changes the flag.
    if (this.adapter.isAllSelected()) {
      this.likeIcon.setBackgroundResource(R.drawable.btn_loved);
      this.likeText.setText("不爱");
    } else {
      this.likeIcon.setBackgroundResource(R.drawable.btn_love);
      this.likeText.setText("最爱");
    }
  }

  @Override
  public void onDataChanged(int paramInt1, int paramInt2, int paramInt3)
  {
    // The second argument is the request code given to requestLoad. Code 8 is sent when the flag
    // was false and code 9 when it was true, and the third argument is compared with RET_SUCCESS.
    if (paramInt2 == 8)
      if (paramInt3 == DataModelListener.RET_SUCCESS)
        Tool_Dialog.getInstance().showToast("添加最爱成功");
      else
        Tool_Dialog.getInstance().showToast("添加最爱失败");
    else if (paramInt2 == 9)
      if (paramInt3 == DataModelListener.RET_SUCCESS)
        Tool_Dialog.getInstance().showToast("取消最爱成功");
      else
        Tool_Dialog.getInstance().showToast("取消最爱失败");
    else if (paramInt2 == 12) {
      // Result of the like-status query sent by queryLikeStatus()
      this.adapter.setAllSelected(false);
      // The flag has just been cleared, so a failed request, a missing reply or a song-id mismatch
      // all leave the row shown as not liked.
      if ((this.request != null) && (paramInt3 == DataModelListener.RET_SUCCESS)) {
        DbTable localDbTable1 = this.request.getExtraItem(0);
        // This is the same item, one past the position, that queryLikeStatus sent.
        DbTable localDbTable2 = (DbTable)this.adapter.getItem(this.position + 1);
        String str1 = null;
        String str2 = null;

        if ((localDbTable1 != null) && (localDbTable2 != null)) {
          str1 = localDbTable1.getValue("pname");
          str2 = localDbTable2.getValue("songid");
          // The row counts as liked only when the reply's "pname" equals the song's "songid" and
          // its "pvalue" is "1". For example, pname "42", songid "42" and pvalue "1" set the flag;
          // pvalue "0" or songid "43" leave it false.
          if ((str1 != null) && (str2 != null) && (str1.equals(str2)) && ("1".equals(localDbTable1.getValue("pvalue"))))
          {
            this.adapter.setAllSelected(true);
          }
        }
      }
      // The icon and text are redrawn here as well as in bind, because the reply arrives after the
      // row was bound.
      if (this.adapter.isAllSelected()) {
        this.likeIcon.setBackgroundResource(R.drawable.btn_loved);
        this.likeText.setText("不爱");
      } else {
        this.likeIcon.setBackgroundResource(R.drawable.btn_love);
        this.likeText.setText("最爱");
      }
    }
  }

  // Items in this adapter are offset by one from the row position.
  @Override
  public void onItemAction(int paramInt1, String paramString1, String paramString2, AdapterView<?> paramAdapterView, View paramView, int paramInt2)
  {
    // paramInt2 is the position forwarded from onClick. Each branch first calls toggleItem with
    // it, the same call the expand button makes.
    if (paramView.getId() == R.id.gedan_song_expand) {
      this.adapter.toggleItem(paramInt2);
    } else if (paramView.getId() == R.id.accordion_favourite_button) {
      LogUtil.error("HolderRecGedanDetail", "单击了<最爱>");
      this.adapter.toggleItem(paramInt2);

      // Favourite, add-to and share go ahead only when the session token status is 0; otherwise a
      // toast is shown. Download does not check it.
      if (UserSession.getTokenStatus() == 0) {
        DbTable[] arrayOfDbTable = { (DbTable)this.adapter.getItem(paramInt2 + 1) };
        if ((arrayOfDbTable == null) || (arrayOfDbTable.length <= 0)) {
          Tool_Dialog.getInstance().showToast("没有选中歌曲");
        }
        else
        {
          // A song whose "status" is not "1" is stopped here with a toast and a logSongShare call.
          // The same check guards add-to, download and share.
          if (!("1".equals(arrayOfDbTable[0].getValue("status")))) {
            Tool_Dialog.getInstance().showToast("无版权");
            Tool_Log.getInstance().logSongShare(arrayOfDbTable[0]);
            return;
          }FolderModel localFolderModel = new FolderModel("190", this);
          localFolderModel.setSubKey("00");
          localFolderModel.setSongs(arrayOfDbTable);
          // This FolderModel is not kept in this.request, so its result only raises a toast in
          // onDataChanged. The icon, text and adapter flag flip at once, before that result
          // arrives.
          if (this.adapter.isAllSelected()) {
            localFolderModel.requestLoad(536870912, 9);
            this.likeIcon.setBackgroundResource(R.drawable.btn_love);
            this.likeText.setText("最爱");
            this.adapter.setAllSelected(false);
          } else {
            localFolderModel.requestLoad(536870912, 8);
            this.likeIcon.setBackgroundResource(R.drawable.btn_loved);
            this.likeText.setText("不爱");
            this.adapter.setAllSelected(true);
          }
        }
      }
      else
      {
        Tool_Dialog.getInstance().showToast("亲，需要登录哟！");
      }
    } else if (paramView.getId() == R.id.accordion_addto_button) {
      LogUtil.error("HolderRecGedanDetail", "单击了<添加到>");
      this.adapter.toggleItem(paramInt2);
      if (UserSession.getTokenStatus() == 0) {
        DbTable[] arrayOfDbTable = { (DbTable)this.adapter.getItem(paramInt2 + 1) };
        if (!("1".equals(arrayOfDbTable[0].getValue("status")))) {
          Tool_Dialog.getInstance().showToast("无版权");
          Tool_Log.getInstance().logSongShare(arrayOfDbTable[0]);
          return;
        }PlaylistPickDialog localPlaylistPickDialog = new PlaylistPickDialog(this.context);
        localPlaylistPickDialog.setSongs(arrayOfDbTable);
        localPlaylistPickDialog.show();
      } else {
        Tool_Dialog.getInstance().showToast("亲，需要登录哟！");
      }
    }
    else if (paramView.getId() == R.id.accordion_download_button)
    {
      LogUtil.error("HolderRecGedanDetail", "单击了<下载>");
      this.adapter.toggleItem(paramInt2);
      // Download reads the item one past the position and skips all work when that item is null.
      DbTable localDbTable = (DbTable)this.adapter.getItem(paramInt2 + 1);

      if (localDbTable != null) {
        if (!("1".equals(localDbTable.getValue("status")))) {
          Tool_Dialog.getInstance().showToast("无版权");
          Tool_Log.getInstance().logSongShare(localDbTable);
          return;
        }DownloadManagerHelper.download(SongResource.ResourceQuality.audio_effects_low, localDbTable);
      }

    }
    else if (paramView.getId() == R.id.accordion_share_button) {
      LogUtil.error("HolderRecGedanDetail", "单击了<分享>");
      this.adapter.toggleItem(paramInt2);
      if (UserSession.getTokenStatus() == 0) {
        if (!("1".equals(((DbTable)this.adapter.getItem(paramInt2 + 1)).getValue("status")))) {
          Tool_Dialog.getInstance().showToast("无版权");
          Tool_Log.getInstance().logSongShare((DbTable)this.adapter.getItem(paramInt2 + 1));
          return;
        }
        // The adapter type and the song item are stored in DeviceParams under fixed keys before
        // the UI message is posted for the main panel.
        DeviceParams.getInstance().putInt("jumpretainid", this.adapter.getType());
        DeviceParams.getInstance().putObject("jumpretainparas", this.adapter.getItem(paramInt2 + 1));
        SlidingMenuHelper.postUiMessage(1, R.id.main_down_layout_button2, null, null, null, R.id.id_main_panel);
      } else {
        Tool_Dialog.getInstance().showToast("亲，需要登录哟！");
      }
    }
  }

  public View getView()
  {
    return this.root;
  }

  public void queryLikeStatus()
  {
    // Switches the expand button to its collapsed look first. Then, only when the token status is
    // 0, it starts a like-status query for this row's song.
    this.playButton.setBackgroundResource(R.drawable.btn_collapse);
    if (UserSession.getTokenStatus() == 0) {
      if (this.request != null) {
        // The earlier request is detached and dropped, so onDataChanged reads the reply from the
        // newest request only.
        this.request.removeListener(this);
        this.request = null;
      }
      this.request = new FolderModel("190", this);
      DbTable[] arrayOfDbTable = { (DbTable)this.adapter.getItem(this.position + 1) };
      this.request.setSongs(arrayOfDbTable);
      this.request.requestLoad(1073741824, 12);
    }
  }

  public void showNormalState()
  {
    // Restores the expand look that queryLikeStatus replaced; the like state is left unchanged.
    this.playButton.setBackgroundResource(R.drawable.btn_expand);
  }

  @Override
  public void onClick(View paramView)
  {
    // Forwards the click with the bound position and this holder as ItemClickListener. This is how
    // the click can reach onItemAction with that position as its last argument.
    Tool_MonkeyClick.getInstance().onClick(0, null, null, null, paramView, this.position, this);
  }
}
