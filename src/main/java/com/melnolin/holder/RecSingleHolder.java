/*
 * Drives one expandable, ranked song row backed by a SongInfoAdapter2. initViews inflates and
 * skins the row and sends clicks on the expand button and four action buttons to onClick. onClick
 * passes the view, the stored position and this holder to Tool_MonkeyClick. onItemAction, the
 * ItemClickListener side, toggles the row and runs favourite, add-to-playlist, download or share,
 * and FolderModel answers come back through onDataChanged. The adapter's getEditMode and
 * setEditMode flag is the shared state that decides the favourite icon and label. bind also swaps
 * the first three ranks for medal images.
 */
package com.melnolin.holder;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.adapter.SongInfoAdapter2;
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

public class RecSingleHolder implements View.OnClickListener, ItemClickListener, DataModelListener {
    Context context;
    /**
     * Set by bind. loadFavoriteStatus, onDataChanged and onClick all use it to find this row's
     * song.
     */
    int position;
    /**
     * Holds the latest status query started by loadFavoriteStatus. onDataChanged reads its first
     * extra item when action 12 answers.
     */
    FolderModel pendingRequest;
    private View rootView;
    ImageView rankIcon;
    TextView rankText;
    TextView playCountText;
    TextView favoriteCountText;
    TextView downloadCountText;
    SongInfoAdapter2 adapter;
    ImageView favoriteIcon;
    TextView favoriteText;
    Button expandButton;

    /**
     * adapter is set to null and then to the argument, so the stored adapter is the one passed in.
     * Every view field stays null until initViews runs.
     */
    public RecSingleHolder(Context context, SongInfoAdapter2 adapter) {
        this.rootView = null;
        this.rankText = null;
        this.playCountText = null;
        this.favoriteCountText = null;
        this.downloadCountText = null;
        this.rankIcon = null;
        this.adapter = null;
        this.expandButton = null;
        this.pendingRequest = null;
        this.favoriteIcon = null;
        this.favoriteText = null;
        this.context = context;
        this.adapter = adapter;
    }

    public void initViews() {
        // The layout is inflated with no parent, so the caller must attach the view returned by
        // getView itself.
        this.rootView = View.inflate(this.context, R.layout.acc_song_full, null);
        this.expandButton = (Button)this.rootView.findViewById(R.id.expand_button);
        // The expand button and the four action buttons below all share this holder as their
        // listener, so onItemAction tells them apart by view id.
        this.expandButton.setOnClickListener(this);
        this.rootView.setBackgroundDrawable(SkinResources.getDrawable(this.context, "selector_common_utilbar"));
        this.rootView.findViewById(R.id.accordion_favourite_button).setBackgroundDrawable(SkinResources.getDrawable(this.context, "selector_common_dealbar"));
        this.rootView.findViewById(R.id.accordion_addto_button).setBackgroundDrawable(SkinResources.getDrawable(this.context, "selector_common_dealbar"));
        this.rootView.findViewById(R.id.accordion_download_button).setBackgroundDrawable(SkinResources.getDrawable(this.context, "selector_common_dealbar"));
        this.rootView.findViewById(R.id.accordion_share_button).setBackgroundDrawable(SkinResources.getDrawable(this.context, "selector_common_dealbar"));
        this.rootView.findViewById(R.id.accordion_favourite_button).setOnClickListener(this);
        this.rootView.findViewById(R.id.accordion_addto_button).setOnClickListener(this);
        this.rootView.findViewById(R.id.accordion_download_button).setOnClickListener(this);
        this.rootView.findViewById(R.id.accordion_share_button).setOnClickListener(this);
        this.rankText = (TextView)this.rootView.findViewById(R.id.accordion_info_index_text);
        this.playCountText = (TextView)this.rootView.findViewById(R.id.accordion_info_playcount_text);
        this.favoriteCountText = (TextView)this.rootView.findViewById(R.id.accordion_info_lovecount_text);
        // This view, found by its likecount id, is the one bind fills from getSingerName.
        this.downloadCountText = (TextView)this.rootView.findViewById(R.id.accordion_info_likecount_text);
        this.rankIcon = (ImageView)this.rootView.findViewById(R.id.accordion_info_index_icon);
        this.favoriteText = (TextView)this.rootView.findViewById(R.id.favourite_button_text);
        this.favoriteIcon = (ImageView)this.rootView.findViewById(R.id.favourite_button_icon);
    }

    /**
     * Actions 8 and 9 answer the favourite requests sent from onItemAction and only raise a
     * success or failure toast. Action 12 answers the query from loadFavoriteStatus and redraws
     * the favourite button.
     */
    @Override
    public void onDataChanged(int requestId, int action, int resultCode) {
        // 999901 is the result code of a successful request
        if(action == 8) {
            if(resultCode == DataModelListener.RET_SUCCESS) {
                Tool_Dialog.getInstance().showToast("\u6dfb\u52a0\u6700\u7231\u6210\u529f");
            }
            else {
                Tool_Dialog.getInstance().showToast("\u6dfb\u52a0\u6700\u7231\u5931\u8d25");
            }
        }
        else if(action == 9) {
            if(resultCode == DataModelListener.RET_SUCCESS) {
                Tool_Dialog.getInstance().showToast("\u53d6\u6d88\u6700\u7231\u6210\u529f");
            }
            else {
                Tool_Dialog.getInstance().showToast("\u53d6\u6d88\u6700\u7231\u5931\u8d25");
            }
        }
        else if(action == 12) {
            // The flag is cleared first. A failed result, a missing pendingRequest, missing items
            // or a mismatched id therefore all leave the button in its unset state.
            this.adapter.setEditMode(false);
            if(this.pendingRequest != null) {
                if(resultCode == DataModelListener.RET_SUCCESS) {
                    // The answer counts only if the returned pname equals the songid of the song
                    // now at this position, so an answer for a song the row no longer shows is
                    // ignored. For example, pname 123 with songid 123 and pvalue 1 sets the flag,
                    // while pvalue 0 leaves it cleared.
                    DbTable resultItem = this.pendingRequest.getExtraItem(0);
                    DbTable currentItem = (DbTable)this.adapter.getItem(this.position);
                    if(resultItem != null && currentItem != null) {
                        String resultSongId = resultItem.getValue("pname");
                        String songId = currentItem.getValue("songid");
                        if(resultSongId != null && songId != null && resultSongId.equals(songId)) {
                            if("1".equals(resultItem.getValue("pvalue"))) {
                                this.adapter.setEditMode(true);
                            }
                        }
                    }
                }
            }

            // The button is redrawn here as well as in bind, because this answer arrives after the
            // row is already on screen.
            if(this.adapter.getEditMode()) {
                this.favoriteIcon.setBackgroundResource(R.drawable.accord_fav);
                this.favoriteText.setText("\u4e0d\u7231");
            }
            else {
                this.favoriteIcon.setBackgroundResource(R.drawable.accord_unfav);
                this.favoriteText.setText("\u6700\u7231");
            }
        }
    }

    /**
     * Texts and the favourite state come from songAdapter here. onItemAction, onDataChanged and
     * loadFavoriteStatus use the adapter given to the constructor instead.
     */
    public void bind(int position, SongInfoAdapter2 songAdapter) {
        this.position = position;
        // The first three rows show a medal instead of a number: position 0 gold, 1 silver and 2
        // copper. The text is set to INVISIBLE (4) so it keeps its space, while the icon is
        // VISIBLE (0).
        if(position == 0) {
            this.rankIcon.setVisibility(0);
            this.rankIcon.setImageResource(R.drawable.noti_gold);
            this.rankText.setVisibility(4);
        }
        else if(position == 1) {
            this.rankIcon.setVisibility(0);
            this.rankIcon.setImageResource(R.drawable.noti_silver);
            this.rankText.setVisibility(4);
        }
        else if(position == 2) {
            this.rankIcon.setVisibility(0);
            this.rankIcon.setImageResource(R.drawable.noti_copper);
            this.rankText.setVisibility(4);
        }
        else {
            // From position 3 on, the icon is hidden and the number shows, so position 3 displays
            // 4.
            this.rankIcon.setVisibility(4);
            this.rankText.setVisibility(0);
            this.rankText.setText("" + (position + 1));
        }

        // The empty-string concatenation makes a null from these adapter getters show as the text
        // null.
        this.playCountText.setText("" + songAdapter.getVisibleView(position));
        this.favoriteCountText.setText("" + songAdapter.getSongStyle(position));
        this.downloadCountText.setText("" + songAdapter.getSingerName(position));
        // The favourite icon and label follow the adapter's edit-mode flag, the same flag that
        // onItemAction and onDataChanged change.
        if(songAdapter.getEditMode()) {
            this.favoriteIcon.setBackgroundResource(R.drawable.accord_fav);
            this.favoriteText.setText("\u4e0d\u7231");
        }
        else {
            this.favoriteIcon.setBackgroundResource(R.drawable.accord_unfav);
            this.favoriteText.setText("\u6700\u7231");
        }
    }

    @Override
    public void onItemAction(int type, String tag, String extra, AdapterView<?> parent, View view, int itemPosition) {
        if(view.getId() == R.id.expand_button) {
            LogUtil.error("HolderRecSingles", "\u5355\u51fb\u4e86<\u5c55\u5f00>");
            this.adapter.toggleItem(itemPosition);
        }
        else if(view.getId() == R.id.accordion_favourite_button) {
            LogUtil.error("HolderRecSingles", "\u5355\u51fb\u4e86<\u6700\u7231>");
            this.adapter.toggleItem(itemPosition);
            // Favourite, add-to and share go ahead only when getTokenStatus returns 0; any other
            // value shows a toast instead.
            if(UserSession.getTokenStatus() == 0) {
                DbTable[] songs = new DbTable[1];
                songs[0] = ((DbTable)this.adapter.getItem(itemPosition));
                if(songs != null && songs.length > 0) {
                    // A song whose status is not exactly the string 1, including a missing status,
                    // is refused with a toast and passed to logSongShare instead of being sent.
                    if(!"1".equals(songs[0].getValue("status"))) {
                        Tool_Dialog.getInstance().showToast("\u65e0\u7248\u6743");
                        Tool_Log.getInstance().logSongShare(songs[0]);
                    }
                    else {
                        // A new FolderModel is made for each click and is not stored in
                        // pendingRequest, so a later status query does not detach it. Its answer
                        // arrives in onDataChanged as action 8 or 9.
                        FolderModel favoriteRequest = new FolderModel("190", this);
                        favoriteRequest.setSubKey("00");
                        favoriteRequest.setSongs(songs);
                        // The icon, label and flag flip at once, before onDataChanged reports the
                        // result. A set flag sends action 9 and clears the flag; a clear flag
                        // sends action 8 and sets it.
                        if(this.adapter.getEditMode()) {
                            favoriteRequest.requestLoad(536870912, 9);
                            this.favoriteIcon.setBackgroundResource(R.drawable.accord_unfav);
                            this.favoriteText.setText("\u6700\u7231");
                            this.adapter.setEditMode(false);
                        }
                        else {
                            favoriteRequest.requestLoad(536870912, 8);
                            this.favoriteIcon.setBackgroundResource(R.drawable.accord_fav);
                            this.favoriteText.setText("\u4e0d\u7231");
                            this.adapter.setEditMode(true);
                        }
                    }
                }
                else {
                    Tool_Dialog.getInstance().showToast("\u6ca1\u6709\u9009\u4e2d\u6b4c\u66f2");
                }
            }
            else {
                Tool_Dialog.getInstance().showToast("\u4eb2\uff0c\u9700\u8981\u767b\u5f55\u54df\uff01");
            }
        }
        else if(view.getId() == R.id.accordion_addto_button) {
            LogUtil.error("HolderRecSingles", "\u5355\u51fb\u4e86<\u6dfb\u52a0\u5230>");
            this.adapter.toggleItem(itemPosition);
            if(UserSession.getTokenStatus() == 0) {
                DbTable[] songs = new DbTable[1];
                songs[0] = ((DbTable)this.adapter.getItem(itemPosition));
                // This is the same status check as in the favourite branch; a refused song returns
                // before the playlist dialog opens.
                if(!"1".equals(songs[0].getValue("status"))) {
                    Tool_Dialog.getInstance().showToast("\u65e0\u7248\u6743");
                    Tool_Log.getInstance().logSongShare(songs[0]);
                    return;
                }

                // The dialog gets a one-song array, so the playlist choice applies to this song
                // only.
                PlaylistPickDialog dialog = new PlaylistPickDialog(this.context);
                dialog.setSongs(songs);
                dialog.show();
            }
            else {
                Tool_Dialog.getInstance().showToast("\u4eb2\uff0c\u9700\u8981\u767b\u5f55\u54df\uff01");
            }
        }
        else if(view.getId() == R.id.accordion_download_button) {
            LogUtil.error("HolderRecSingles", "\u5355\u51fb\u4e86<\u4e0b\u8f7d>");
            this.adapter.toggleItem(itemPosition);
            // Download runs without the token check made by the other actions and always asks for
            // audio_effects_low quality.
            DbTable song = (DbTable)this.adapter.getItem(itemPosition);
            if(!"1".equals(song.getValue("status"))) {
                Tool_Dialog.getInstance().showToast("\u65e0\u7248\u6743");
                Tool_Log.getInstance().logSongShare(song);
                return;
            }

            DownloadManagerHelper.download(SongResource.ResourceQuality.audio_effects_low, song);
        }
        else if(view.getId() == R.id.accordion_share_button) {
            LogUtil.error("HolderRecSingles", "\u5355\u51fb\u4e86<\u5206\u4eab>");
            this.adapter.toggleItem(itemPosition);
            if(UserSession.getTokenStatus() == 0) {
                DbTable song = (DbTable)this.adapter.getItem(itemPosition);
                if(!"1".equals(song.getValue("status"))) {
                    Tool_Dialog.getInstance().showToast("\u65e0\u7248\u6743");
                    Tool_Log.getInstance().logSongShare(((DbTable)this.adapter.getItem(itemPosition)));
                    return;
                }

                // The song and this screen's id are written to DeviceParams under jumpretainid and
                // jumpretainparas before the UI message is posted, so both values exist by the
                // time the message goes out.
                DeviceParams.getInstance().putInt("jumpretainid", R.id.VCRankSong);
                DeviceParams.getInstance().putObject("jumpretainparas", this.adapter.getItem(itemPosition));
                SlidingMenuHelper.postUiMessage(1, R.id.main_down_layout_button2, null, null, null, R.id.id_main_panel);
            }
            else {
                Tool_Dialog.getInstance().showToast("\u4eb2\uff0c\u9700\u8981\u767b\u5f55\u54df\uff01");
            }
        }
    }

    public View getView() {
        return this.rootView;
    }

    // Shows the expanded state and asks whether the song is a favourite
    public void loadFavoriteStatus() {
        // The position set by bind chooses the song sent in the query, so bind must have run
        // first.
        this.expandButton.setBackgroundResource(R.drawable.accord_hide);
        if(UserSession.getTokenStatus() == 0) {
            // Detaching the previous query stops its late answer from reaching onDataChanged. When
            // getTokenStatus is not 0 nothing is sent, and the button keeps the state bind gave
            // it.
            if(this.pendingRequest != null) {
                this.pendingRequest.removeListener(this);
                this.pendingRequest = null;
            }

            this.pendingRequest = new FolderModel("190", this);
            DbTable[] songs = new DbTable[1];
            songs[0] = ((DbTable)this.adapter.getItem(this.position));
            this.pendingRequest.setSongs(songs);
            this.pendingRequest.requestLoad(1073741824, 12);
        }
    }

    public void showCollapsed() {
        // This only swaps the expand button picture back; pendingRequest is kept and no query is
        // detached.
        this.expandButton.setBackgroundResource(R.drawable.accord_show);
    }

    @Override
    public void onClick(View view) {
        // Every button click goes to Tool_MonkeyClick with the view, the stored position and this
        // holder as the ItemClickListener.
        Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, this.position, this);
    }
}
