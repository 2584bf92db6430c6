/*
 * Exercises cloud folders for a newly registered account. cloud registers through the menu and
 * opens the cloud page, input fills and confirms the latest input dialog, and find scans the
 * folder adapter by name. After every change the tests wait on find, because folder operations
 * complete through the service and the list refreshes later. Each test registers with a different
 * account.
 */
package com.melnolin.vc.online;

import static com.melnolin.vc.online.Online.click;
import static com.melnolin.vc.online.Online.menu;
import static com.melnolin.vc.online.Online.row;
import static com.melnolin.vc.online.Online.tap;
import static com.melnolin.vc.online.Online.top;
import static com.melnolin.vc.online.Online.type;
import static com.melnolin.vc.online.Online.v;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.melnolin.ActRoot;
import com.melnolin.R;
import com.melnolin.adapter.AccordionFolderAdapter;
import com.melnolin.framework.database.DbTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cloud music: folders created, renamed and deleted; a song added, listed and removed. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    /** Registers from the menu and opens the cloud from my music. */
    static ActRoot cloud(String email) throws Exception {
        ActRoot act = Online.start();
        menu(act, R.id.menu_register);
        type(R.id.login_account, email);
        type(R.id.login_password, "secret1");
        click(v(R.id.register_do));
        // Registration lands on my music, where the cloud icon is, so the test waits for that page
        // before clicking the icon.
        Online.await(() -> top() == R.id.VCMyMusic);
        click(v(R.id.mymusic_cloud_icon));
        assertEquals(R.id.vc_id_mymusic_cloud, top());
        return act;
    }

    /** Types into the input dialog on top and confirms it. */
    static void input(String text) throws InterruptedException {
        // Only the most recently shown dialog is used, so input must be called right after the
        // click that opens the input dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.input_dialog_edit)).setText(text);
        click(d.findViewById(R.id.input_dialog_confirm));
    }

    static ListView folders() {
        return (ListView) v(R.id.listView);
    }

    static AccordionFolderAdapter adapter() {
        // The folder list has header or footer views, so its adapter is a HeaderViewListAdapter
        // and the accordion adapter is the one it wraps.
        return (AccordionFolderAdapter) ((HeaderViewListAdapter) folders().getAdapter()).getWrappedAdapter();
    }

    /**
     * Returns the position of the first folder with exactly that name, or -1. adapter() is fetched
     * again on each pass, so a refreshed list is always read.
     */
    static int find(String name) {
        for (int i = 0; i < adapter().getCount(); i++) {
            if (name.equals(adapter().getFolderName(i))) return i;
        }
        return -1;
    }

    @Test
    public void folderIsCreatedRenamedAndDeleted() throws Exception {
        cloud("folders@mail.example");
        // Creating a folder needs the folder adapter to be in place, so the test waits for it
        // first.
        Online.await(() -> folders().getAdapter() != null);
        click(v(R.id.action_create));
        input("Road");
        Online.await(() -> find("Road") >= 0);
        assertTrue(ShadowToast.showedToast("创建歌单成功"));

        click(row(folders(), find("Road"), R.id.accordion_rename_button));
        input("Trip");
        Online.await(() -> find("Trip") >= 0);
        // A rename replaces the entry, so the old name must no longer be found.
        assertEquals(-1, find("Road"));

        click(row(folders(), find("Trip"), R.id.accordion_remove_button));
        // Deleting asks for confirmation in an AlertDialog, so its positive button is clicked
        // before the test waits for the folder to disappear.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Online.await(() -> find("Trip") == -1);
    }

    @Test
    public void songAddedToAFolderIsListedAndRemoved() throws Exception {
        ActRoot act = cloud("songs@mail.example");
        click(v(R.id.action_create));
        input("Mine");
        Online.await(() -> find("Mine") >= 0);

        // a recommended single, added to the folder from its row
        menu(act, R.id.menu_recommend);
        click(v(R.id.button_square_rec));
        ListView singles = (ListView) v(R.id.vrsListView);
        Online.await(() -> singles.getCount() > 1);
        // The row's action buttons sit in an expandable part, so expand_button is clicked before
        // accordion_addto_button can be used.
        click(row(singles, 0, R.id.expand_button));
        click(row(singles, 0, R.id.accordion_addto_button));
        ListView pick = ShadowDialog.getLatestDialog().findViewById(R.id.playlist_pick_list);
        Online.await(() -> pick.getAdapter().getCount() > 0);
        int mine = 0;
        while (!"Mine".equals(((DbTable) pick.getAdapter().getItem(mine)).getValue("foldername"))) mine++;
        tap(pick, mine);
        Online.await(() -> ShadowToast.showedToast("添加成功"));

        menu(act, R.id.menu_mymusic);
        // Re-entering the cloud page from my music reloads the folder list, which now holds the
        // added song.
        click(v(R.id.mymusic_cloud_icon));
        Online.await(() -> find("Mine") >= 0);
        tap(folders(), find("Mine"));
        assertEquals(R.id.VCMyMusicCloudList, top());
        ListView songs = (ListView) v(R.id.accordion_list);
        // Footer views are subtracted so that the count covers songs only; exactly one song is
        // expected.
        Online.await(() -> songs.getAdapter() != null && songs.getCount() - songs.getFooterViewsCount() == 1);

        click(v(R.id.mymusic_btn_edit));
        assertEquals(R.id.VCMyMusicCloudEdit, top());
        ListView edit = (ListView) v(R.id.edit_listView);
        Online.await(() -> edit.getCount() - edit.getFooterViewsCount() == 1);
        // Select all ticks the one song, so remove deletes it.
        click(v(R.id.edit_action_selectall));
        click(v(R.id.action_remove));
        Online.await(() -> ShadowToast.showedToast("删除歌曲成功"));
        // Cancel leaves the edit page, and the song list underneath is then awaited until it shows
        // no songs.
        click(v(R.id.edit_action_cancel));
        Online.await(() -> top() == R.id.VCMyMusicCloudList);
        Online.await(() -> songs.getCount() - songs.getFooterViewsCount() == 0);
    }
}
