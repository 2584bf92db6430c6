/*
 * Shared helpers that set up the card and drive the app's screens as a user would. start copies
 * SONGS to external storage, switches to Wi-Fi and starts the app. It stores the root activity in
 * act, which menu and click later read, so start must run first. Pages are found through
 * ParamStack and UIEventBus: top reads the view id on top of the stack, and awaitTop polls it.
 * Every action ends in StartTest.settle so the app can answer before the next read. Lists are read
 * through their adapters with items and rows, or by visible text with texts.
 */
package com.melnolin.vc;

import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnolin.ActRoot;
import com.melnolin.R;
import com.melnolin.StartTest;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.ui.ParamStack;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.framework.ui.UIEventBus;

import java.io.File;
import java.nio.file.Files;

/** Starts the app with songs on the card and walks its screens as a user does. */
public class Screens {

    /**
     * Songs on the card: folder, file of stubs/data/audio, its title. Their tags name the artist
     * (Lin Xiao, Lin Xiao, Su Yu) and no album, so the folder is the album.
     */
    static final String[][] SONGS = {{"music", "1001", "Chenguang"}, {"music", "1002", "Yuanxing"},
            {"yuji", "1003", "Yuji"}};

    /**
     * Null until start runs; menu and click call methods on it.
     */
    static ActRoot act;

    /** Puts SONGS on the card (mounted by TestOMApplication) and starts the app, on Wi-Fi. */
    static ActRoot start() throws Exception {
        for (String[] s : SONGS) {
            addSong(s[0], s[1], s[2]);
        }
        StartTest.onWifi();
        act = StartTest.startApp();
        return act;
    }

    /** Starts the app, scans the whole card from the local music page and returns that page. */
    static VCMyMusicNSong scanned() throws Exception {
        start();
        click(R.id.menu_mymusic);
        awaitTop(VCMyMusic.class);
        click(R.id.mymusic_local_song_container);
        VCMyMusicNSong local = awaitTop(VCMyMusicNSong.class);
        click(R.id.tbaImageScan);
        awaitTop(VCMyMusicScan.class);
        click(R.id.localMusicScanTabSchedule);
        awaitTop(VCMyMusicNSong.class);
        ListView songs = local.findViewById(R.id.list_myapp_song);
        // Waits until the list names as many songs as SONGS holds. An empty list splits into one
        // empty string, so it never matches three.
        StartTest.await(() -> items(songs, "songname").split("\n").length == SONGS.length);
        return local;
    }

    /** Puts a song file of stubs/data/audio in a folder of the card, named by its title. */
    static void addSong(String folder, String song, String title) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        // The copy is saved as the title plus .mp3. Files.copy without options throws if that file
        // already exists, so one title can be added to a folder only once.
        Files.copy(new File("stubs/data/audio/" + song + ".mp3").toPath(), new File(dir, title + ".mp3").toPath());
    }

    /** The page on top of the main panel's stack. */
    static View top() {
        Object[] o = ParamStack.peek();
        // Element 0 of the top stack entry is a UIEvent whose param1 holds the page's view id as a
        // decimal string; that id is parsed and looked up on the event bus.
        return (View) UIEventBus.getInstance().findView(Integer.parseInt(((UIEvent) o[0]).param1));
    }

    /** Opens the sliding menu as the pages' menu buttons do and picks the entry. */
    static void menu(int entry) throws Exception {
        com.melnolin.tool.SlidingMenuHelper.postMessageSeven();
        StartTest.settle();
        View item = act.findViewById(entry);
        assertTrue(item.isShown());
        item.performClick();
        StartTest.settle();
    }

    /** Clicks a view (of the top page, else of the window) and lets the app answer. */
    static void click(int id) throws Exception {
        View v = top().findViewById(id);
        // Views outside the top page, such as the menu or the play bar, are found through the
        // activity instead.
        if (v == null) v = act.findViewById(id);
        // The failure message gives the id's resource entry name, not its number.
        assertTrue("no view " + act.getResources().getResourceEntryName(id), v != null);
        v.performClick();
        StartTest.settle();
    }

    /** Clicks a row of a list on the top page. */
    static void clickRow(int listId, int position) throws Exception {
        clickRow((ListView) top().findViewById(listId), position);
    }

    static void clickRow(android.widget.AbsListView list, int position) throws Exception {
        list.setSelection(position);
        StartTest.settle();
        // The child for the position is found as in MyMusicTest.tick, and its view, position and
        // row id are passed to performItemClick.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        StartTest.settle();
    }

    /** Waits for the page of this class to be on top. */
    static <T extends View> T awaitTop(Class<T> page) throws Exception {
        StartTest.await(() -> page.isInstance(top()));
        // The extra settle lets the page finish responding after it comes on top.
        StartTest.settle();
        return page.cast(top());
    }

    static int rows(AdapterView<?> list) {
        // A list with no adapter counts as 0 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The values under key of a list's rows (its DbTable items), one a line. */
    static String items(AdapterView<?> list, String key) {
        StringBuilder sb = new StringBuilder();
        // No adapter gives an empty string; adapter entries that are not DbTable rows add nothing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DbTable) {
                sb.append(((DbTable) item).getValue(key)).append('\n');
            }
        }
        return sb.toString();
    }

    /** Waits for a list's rows to hold these values under key. */
    static void awaitItems(AdapterView<?> list, String key, String expected) throws Exception {
        try {
            StartTest.await(() -> items(list, key).equals(expected));
        } catch (AssertionError e) {
            // When the wait times out, assertEquals repeats the check so the failure shows the
            // expected and actual values.
            org.junit.Assert.assertEquals(expected, items(list, key));
        }
    }

    /** The texts shown in a view and its children, one a line. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // An invisible or gone view adds nothing, and neither do its children, even if they are
        // marked visible.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
