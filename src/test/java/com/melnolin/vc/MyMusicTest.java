/*
 * Covers the my-music lists that need a played song, a scan or an account: recently played with
 * its edit page, batch delete of local songs, and favourites, including adding to a new playlist
 * and removing. Each test opens a list page, edits it on a separate edit page, then goes back and
 * checks the list page shows the same result. tick and register are shared helpers, and
 * DownloadTest also uses register.
 */
package com.melnolin.vc;

import static com.melnolin.vc.Screens.awaitTop;
import static com.melnolin.vc.Screens.click;
import static com.melnolin.vc.Screens.clickRow;
import static com.melnolin.vc.Screens.items;
import static com.melnolin.vc.Screens.menu;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.melnolin.R;
import com.melnolin.StartTest;
import com.melnolin.framework.ui.UIEventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Recently played, favourites and editing song lists (select, remove, delete). */
@RunWith(RobolectricTestRunner.class)
public class MyMusicTest {

    /** Ticks a row of an edit page's list. */
    static void tick(ListView list, int position, int layout) throws Exception {
        // getChildAt indexes only the rows now drawn, so the row is scrolled into view first.
        // Subtracting the first visible position maps the adapter position to a child; for
        // example, position 5 with first visible 3 gives child 2.
        list.setSelection(position);
        // Lets the list lay out after scrolling before its child is read.
        StartTest.settle();
        ((ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition())).findViewById(layout).performClick();
        StartTest.settle();
    }

    @Test
    public void recentlyPlayedListAndItsEdit() throws Exception {
        // search() starts the app itself before searching.
        VCSearchResult result = SearchTest.search();
        clickRow((ListView) result.findViewById(R.id.vc_search_result_songs), 0);
        android.view.View bar = (android.view.View) UIEventBus.getInstance().findView(R.id.page_play_bar);
        PlayTest.click(bar.findViewById(R.id.play_pause));

        menu(R.id.menu_mymusic);
        awaitTop(VCMyMusic.class);
        click(R.id.mymusic_album_icon);
        VCMyMusicRecentListen recent = awaitTop(VCMyMusicRecentListen.class);
        ListView heard = recent.findViewById(R.id.list_myapp_listened_recently);
        // (the songs last 2.4 s: the next may have begun before the pause)
        StartTest.await(() -> items(heard, "songname").contains("晨光\n"));

        click(R.id.btn_dealbatch);
        VCMyMusicRecentListenEdit edit = awaitTop(VCMyMusicRecentListenEdit.class);
        ListView rows = edit.findViewById(R.id.localMusicRecentListenEditListView);
        // The edit page must list the same songs in the same order before before is captured; the
        // tick position below is computed from that order.
        StartTest.await(() -> items(rows, "songname").equals(items(heard, "songname")));
        String before = items(rows, "songname");
        click(R.id.localMusicRecentListenEditBottomDelete); // nothing ticked: stays
        assertEquals(before, items(rows, "songname"));
        // 晨光's place is found in the captured order rather than fixed; for example, before equal
        // to 远行, then 晨光 gives position 1.
        tick(rows, java.util.Arrays.asList(before.split("\n")).indexOf("晨光"), R.id.layCheckableItem);
        click(R.id.localMusicRecentListenEditBottomDelete);
        // after is before with only 晨光's line removed; the edit page and then the recent list must
        // both match it.
        String after = before.replace("晨光\n", "");
        Screens.awaitItems(rows, "songname", after);
        click(R.id.localMusicRecentListenEditBack);
        awaitTop(VCMyMusicRecentListen.class);
        Screens.awaitItems(heard, "songname", after);
    }

    @Test
    public void localSongsBatchDelete() throws Exception {
        // scanned starts the app and waits for the three card songs on the local page.
        VCMyMusicNSong local = Screens.scanned();
        click(R.id.btn_dealbatch);
        VCMyMusicSongEdit edit = awaitTop(VCMyMusicSongEdit.class);
        ListView rows = edit.findViewById(R.id.localMusicSongsEDITListView);
        assertEquals("Chenguang\nYuanxing\nYuji\n", items(rows, "songname"));
        // Ticks row 1, Yuanxing, which is the song expected gone below.
        tick(rows, 1, R.id.ml_rsl_xlistitem_song_select_layout);
        click(R.id.localMusicSongsEDITBottomDeleteContainer);
        // Deleting local songs needs the dialog's confirm; settle lets the deletion run before the
        // wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_dialog_confirm).performClick();
        StartTest.settle();
        Screens.awaitItems(rows, "songname", "Chenguang\nYuji\n");
        click(R.id.localMusicSongsEditBack);
        awaitTop(VCMyMusicNSong.class);
        ListView songs = local.findViewById(R.id.list_myapp_song);
        // The local page's own list must drop the song as well.
        Screens.awaitItems(songs, "songname", "Chenguang\nYuji\n");
    }

    /** Registers an account on the register page (signed in after it). */
    static void register(String mail) throws Exception {
        // menu uses the activity stored by Screens.start, so start must have run.
        menu(R.id.menu_register);
        awaitTop(VCOmRegister.class);
        ((android.widget.EditText) Screens.top().findViewById(R.id.login_account)).setText(mail);
        ((android.widget.EditText) Screens.top().findViewById(R.id.login_password)).setText("secret1");
        click(R.id.register_do);
        // Polls until UserSession's token status is 0, the same value AccountTest checks after
        // registering.
        StartTest.await(() -> com.melnolin.tool.UserSession.getTokenStatus() == 0);
    }

    @Test
    public void favouriteFromThePlayPageThenRemoved() throws Exception {
        Screens.start();
        register("fan@mail.example");
        VCSearchResult result = SearchTest.search("晨");
        clickRow((ListView) result.findViewById(R.id.vc_search_result_songs), 0);
        android.view.View bar = (android.view.View) UIEventBus.getInstance().findView(R.id.page_play_bar);
        // Opens the play page without pausing, so the favourite click acts on the song being
        // played.
        PlayTest.click(bar.findViewById(R.id.small_image));
        VCPlayPage page = (VCPlayPage) UIEventBus.getInstance().findView(R.id.page_play);
        PlayTest.click(page.findViewById(R.id.imgbtn_playpage_favorite));
        StartTest.settle();
        PlayTest.click(page.findViewById(R.id.imgbtn_playpage_back));

        menu(R.id.menu_mymusic);
        awaitTop(VCMyMusic.class);
        click(R.id.mymusic_favorite_icon);
        VCMyMusicMyLove love = awaitTop(VCMyMusicMyLove.class);
        ListView loved = love.findViewById(R.id.al_listview);
        Screens.awaitItems(loved, "songname", "晨光\n");
        click(R.id.mymusic_btn_edit);
        VCMyMusicMyLoveEdit edit = awaitTop(VCMyMusicMyLoveEdit.class);
        ListView rows = edit.findViewById(R.id.modelList);
        Screens.awaitItems(rows, "songname", "晨光\n");
        tick(rows, 0, R.id.ml_rsl_xlistitem_song_select_layout);

        // to a new playlist
        click(R.id.songSelectAdd);
        // The pick dialog is kept because the naming dialog becomes the latest one; the new
        // playlist is then looked for in the pick dialog's list.
        Dialog pick = ShadowDialog.getLatestDialog();
        pick.findViewById(R.id.playlist_pick_create).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.input_dialog_edit)).setText("路上");
        name.findViewById(R.id.input_dialog_confirm).performClick();
        ListView lists = pick.findViewById(R.id.playlist_pick_list);
        // Waits until the created playlist 路上 is listed before clicking a row.
        StartTest.await(() -> items(lists, "foldername").contains("路上"));
        clickRow(lists, 0);
        // The toast text 添加成功 is the only sign checked that the song reached the playlist.
        StartTest.await(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

        // out of the favourites
        click(R.id.songSelectDelete);
        // Unlike the local delete, removal from the favourites is checked without confirming a
        // dialog.
        StartTest.await(() -> items(rows, "songname").isEmpty());
        click(R.id.tbaImageBack);
        awaitTop(VCMyMusicMyLove.class);
        // The favourites page behind the edit page must be empty too.
        StartTest.await(() -> items(loved, "songname").isEmpty());
    }
}
