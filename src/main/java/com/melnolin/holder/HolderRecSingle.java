/*
 * Drives one expandable recommended-song row backed by a SelectableSongAdapter. createView
 * inflates and skins the row, wires the expand button and four action buttons, and hooks the cover
 * into the application cache. bind fills the title, the singer-and-reason text, the cover, the
 * like state and the expand look for a position. Button clicks pass through Tool_MonkeyClick to
 * onItemAction, and FolderModel results return to onDataChanged, keyed by request code 8, 9 or 12.
 * The like state is the adapter's single select-all flag, and adapter items are read at the row
 * position itself.
 */
package com.melnolin.holder;

import com.melnolin.R;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.OMApplication;
import com.melnolin.adapter.SelectableSongAdapter;
import com.melnolin.custom.component.PlaylistPickDialog;
import com.melnolin.dl.DownloadManagerHelper;
import com.melnolin.dl.SongResource;
import com.melnolin.datamodel.FolderModel;
import com.melnolin.framework.bcache.BCacheImageView;
import com.melnolin.framework.bcache.BCacheManager;
import com.melnolin.framework.bcache.CacheManagerProvider;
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

public class HolderRecSingle
  implements View.OnClickListener, CacheManagerProvider, ItemClickListener, DataModelListener
{
  private View root = null;
  SelectableSongAdapter adapter = null;
  TextView titleView = null;
  TextView artistView = null;
  Button playButton = null;
  BCacheImageView cover = null;
  /**
   * Holds the like-status request from queryLikeStatus. onDataChanged reads the reply from it, and
   * each new query replaces it.
   */
  FolderModel request = null;
  ImageView likeIcon = null;
  TextView likeText = null;
  Context context;
  /**
   * Set by bind and used by queryLikeStatus, onDataChanged and onClick, so bind has to run before
   * them.
   */
  int position;

  public HolderRecSingle(Context paramContext, SelectableSongAdapter paramSelectableSongAdapter)
  {
    this.context = paramContext;
    this.adapter = paramSelectableSongAdapter;
  }

  @Override
  public BCacheManager getCacheManager()
  {
    return OMApplication.getInstance().getCacheManager();
  }

  public void bind(int paramInt)
  {
    this.position = paramInt;
    // Concatenating with "" turns whatever getVisibleView returns into a String for setText.
    this.titleView.setText("" + this.adapter.getVisibleView(this.position));

    this.artistView.setText(this.adapter.getSingerAndReason(this.position));

    this.adapter.loadCover(this.position, this.cover, -1);

    if (this.adapter.isSelectAll()) {
      this.likeIcon.setBackgroundResource(R.drawable.btn_loved);
      this.likeText.setText("不爱");
    } else {
      this.likeIcon.setBackgroundResource(R.drawable.btn_love);
      this.likeText.setText("最爱");
    }

    // Unlike the like state, the expand look is keyed by position through the adapter's checked
    // state.
    if (this.adapter.isChecked(paramInt))
      this.playButton.setBackgroundResource(R.drawable.btn_collapse);
    else
      this.playButton.setBackgroundResource(R.drawable.btn_expand);
  }

  @Override
  public void onDataChanged(int paramInt1, int paramInt2, int paramInt3)
  {
    // The second argument is the request code from requestLoad. Code 8 is sent when the select-all
    // flag was false and code 9 when it was true, and the third argument is compared with
    // RET_SUCCESS.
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
      this.adapter.setSelectAll(false);
      // The flag has just been cleared, so a failure, a missing reply or a song-id mismatch leave
      // the row shown as not liked.
      if ((this.request != null) && (paramInt3 == DataModelListener.RET_SUCCESS)) {
        DbTable localDbTable1 = this.request.getExtraItem(0);
        // The item is read at the row position itself, the same item queryLikeStatus sent.
        DbTable localDbTable2 = (DbTable)this.adapter.getItem(this.position);

        if ((localDbTable1 != null) && (localDbTable2 != null))
        {
          String str1 = localDbTable1.getValue("pname");
          String str2 = localDbTable2.getValue("songid");
          // The row counts as liked only when "pname" equals "songid" and "pvalue" is "1". For
          // example, pname "42", songid "42" and pvalue "1" set the flag; pvalue "0" leaves it
          // false.
          if ((str1 != null) && (str2 != null) && (str1.equals(str2)) && ("1".equals(localDbTable1.getValue("pvalue"))))
          {
            this.adapter.setSelectAll(true);
          }
        }
      }
      // The icon and text are redrawn here because the reply arrives after bind has already run.
      if (this.adapter.isSelectAll()) {
        this.likeIcon.setBackgroundResource(R.drawable.btn_loved);
        this.likeText.setText("不爱");
      } else {
        this.likeIcon.setBackgroundResource(R.drawable.btn_love);
        this.likeText.setText("最爱");
      }
    }
  }

  @Override
  public void onItemAction(int paramInt1, String paramString1, String paramString2, AdapterView<?> paramAdapterView, View paramView, int paramInt2)
  {
    // paramInt2 is the position forwarded from onClick. Each branch calls toggleItem with it, the
    // same call the expand button makes.
    if (paramView.getId() == R.id.expand_button) {
      LogUtil.error("HolderRecSingles", "单击了<展开>");
      this.adapter.toggleItem(paramInt2);
    } else if (paramView.getId() == R.id.accordion_favourite_button) {
      LogUtil.error("HolderRecSingles", "单击了<最爱>");
      this.adapter.toggleItem(paramInt2);

      // Favourite, add-to and share need token status 0; any other status only shows a toast.
      if (UserSession.getTokenStatus() == 0) {
        DbTable[] arrayOfDbTable = { (DbTable)this.adapter.getItem(paramInt2) };
        if ((arrayOfDbTable == null) || (arrayOfDbTable.length <= 0)) {
          Tool_Dialog.getInstance().showToast("没有选中歌曲");
        }
        else
        {
          // A song whose "status" is not "1" ends the action with a toast and a logSongShare call.
          // Add-to, download and share repeat this check.
          if (!("1".equals(arrayOfDbTable[0].getValue("status")))) {
            Tool_Dialog.getInstance().showToast("无版权");
            Tool_Log.getInstance().logSongShare(arrayOfDbTable[0]);
            return;
          }FolderModel localFolderModel = new FolderModel("190", this);
          localFolderModel.setSubKey("00");
          localFolderModel.setSongs(arrayOfDbTable);
          // This FolderModel is not stored in this.request, so its result only produces a toast.
          // The icon, text and select-all flag change at once rather than waiting for it.
          if (this.adapter.isSelectAll()) {
            localFolderModel.requestLoad(536870912, 9);
            this.likeIcon.setBackgroundResource(R.drawable.btn_love);
            this.likeText.setText("最爱");
            this.adapter.setSelectAll(false);
          } else {
            localFolderModel.requestLoad(536870912, 8);
            this.likeIcon.setBackgroundResource(R.drawable.btn_loved);
            this.likeText.setText("不爱");
            this.adapter.setSelectAll(true);
          }
        }
      }
      else
      {
        Tool_Dialog.getInstance().showToast("亲，需要登录哟！");
      }
    } else if (paramView.getId() == R.id.accordion_addto_button) {
      this.adapter.toggleItem(paramInt2);
      LogUtil.error("HolderRecSingles", "单击了<添加到>");

      if (UserSession.getTokenStatus() == 0) {
        DbTable[] arrayOfDbTable = { (DbTable)this.adapter.getItem(paramInt2) };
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
    } else if (paramView.getId() == R.id.accordion_download_button) {
      LogUtil.error("HolderRecSingles", "单击了<下载>");
      this.adapter.toggleItem(paramInt2);

      // Download needs no login. The item goes straight into getValue, so getItem has to return a
      // song for this position.
      DbTable localDbTable = (DbTable)this.adapter.getItem(paramInt2);
      if (!("1".equals(localDbTable.getValue("status")))) {
        Tool_Dialog.getInstance().showToast("无版权");
        Tool_Log.getInstance().logSongShare(localDbTable);
        return;
      }DownloadManagerHelper.download(SongResource.ResourceQuality.audio_effects_low, localDbTable);
    } else if (paramView.getId() == R.id.accordion_share_button) {
      LogUtil.error("HolderRecSingles", "单击了<分享>");
      this.adapter.toggleItem(paramInt2);
      if (UserSession.getTokenStatus() == 0) {
        if (!("1".equals(((DbTable)this.adapter.getItem(paramInt2)).getValue("status")))) {
          Tool_Dialog.getInstance().showToast("无版权");
          Tool_Log.getInstance().logSongShare((DbTable)this.adapter.getItem(paramInt2));
          return;
        }
        // The jump id here is always R.id.VCRecSingles rather than an adapter type. It is stored
        // with the song item in DeviceParams before the UI message is posted.
        DeviceParams.getInstance().putInt("jumpretainid", R.id.VCRecSingles);
        DeviceParams.getInstance().putObject("jumpretainparas", this.adapter.getItem(paramInt2));
        SlidingMenuHelper.postUiMessage(1, R.id.main_down_layout_button2, null, null, null, R.id.id_main_panel);
      } else {
        Tool_Dialog.getInstance().showToast("亲，需要登录哟！");
      }
    }
  }

  public void createView()
  {
    // Must run before bind, queryLikeStatus or showNormalState, because those write to the views
    // found here.
    this.root = View.inflate(this.context, R.layout.holder_rec_single, null);
    this.playButton = ((Button)this.root.findViewById(R.id.expand_button));

    this.playButton.setOnClickListener(this);

    this.root.setBackgroundDrawable(SkinResources.getDrawable(this.context, "selector_common_utilbar"));
    this.root.findViewById(R.id.rec_single_cover_bg).setBackgroundDrawable(SkinResources.getDrawableFromSkin(this.context, "common_default_song"));
    this.root.findViewById(R.id.accordion_favourite_button).setBackgroundDrawable(SkinResources.getDrawable(this.context, "selector_common_dealbar"));
    this.root.findViewById(R.id.accordion_addto_button).setBackgroundDrawable(SkinResources.getDrawable(this.context, "selector_common_dealbar"));
    this.root.findViewById(R.id.accordion_download_button).setBackgroundDrawable(SkinResources.getDrawable(this.context, "selector_common_dealbar"));
    this.root.findViewById(R.id.accordion_share_button).setBackgroundDrawable(SkinResources.getDrawable(this.context, "selector_common_dealbar"));

    // The four action buttons and the expand button share this holder as click listener;
    // onItemAction separates them by id.
    this.root.findViewById(R.id.accordion_favourite_button).setOnClickListener(this);
    this.root.findViewById(R.id.accordion_addto_button).setOnClickListener(this);
    this.root.findViewById(R.id.accordion_download_button).setOnClickListener(this);
    this.root.findViewById(R.id.accordion_share_button).setOnClickListener(this);

    this.likeText = ((TextView)this.root.findViewById(R.id.favourite_button_text));
    this.likeIcon = ((ImageView)this.root.findViewById(R.id.favourite_button_icon));

    this.titleView = ((TextView)this.root.findViewById(R.id.rec_single_title));
    this.artistView = ((TextView)this.root.findViewById(R.id.rec_single_artist));
    this.cover = ((BCacheImageView)this.root.findViewById(R.id.rec_single_cover));
    // The cover image view then takes its cache manager from getCacheManager, that is, from the
    // application instance.
    this.cover.setCacheManagerProvider(this);
  }

  public View getView()
  {
    return this.root;
  }

  public void queryLikeStatus()
  {
    // Shows the collapsed look at once. Then, only with token status 0, it starts a like-status
    // query for the song at the bound position.
    this.playButton.setBackgroundResource(R.drawable.btn_collapse);
    if (UserSession.getTokenStatus() == 0) {
      if (this.request != null) {
        // The earlier request is detached and dropped, so the reply read in onDataChanged comes
        // from the newest query.
        this.request.removeListener(this);
        this.request = null;
      }
      this.request = new FolderModel("190", this);
      DbTable[] arrayOfDbTable = { (DbTable)this.adapter.getItem(this.position) };
      this.request.setSongs(arrayOfDbTable);
      this.request.requestLoad(1073741824, 12);
    }
  }

  public void showNormalState()
  {
    // Puts back the expand look that queryLikeStatus or bind set to collapsed; the like state is
    // untouched.
    this.playButton.setBackgroundResource(R.drawable.btn_expand);
  }

  @Override
  public void onClick(View paramView)
  {
    // Forwards the click with the bound position and this holder as ItemClickListener, the route
    // by which onItemAction receives the clicked view.
    Tool_MonkeyClick.getInstance().onClick(0, null, null, null, paramView, this.position, this);
  }
}
