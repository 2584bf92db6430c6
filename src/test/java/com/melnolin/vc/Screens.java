package com.melnolin.vc;

import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnolin.ActRoot;
import com.melnolin.StartTest;
import com.melnolin.framework.ui.ParamStack;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.framework.ui.UIEventBus;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Starts the app with songs on the card and walks its screens as a user does. */
public class Screens {

    /** Songs on the card: file of stubs/data/audio, title, artist, album. */
    static final String[][] SONGS = {{"1001", "Song A", "Singer X", "Album P"},
            {"1002", "Song B", "Singer X", "Album Q"}, {"1003", "Song C", "Singer Y", "Album Q"}};

    static ActRoot act;

    /** Mounts the card with SONGS in music/ (known to the media store) and starts the app. */
    static ActRoot start() throws Exception {
        StartTest.standIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStand.install();
        for (String[] s : SONGS) {
            addSong("music", s);
        }
        act = StartTest.startApp();
        return act;
    }

    /** Starts the app, scans the whole card from the local music page and returns that page. */
    static VCMyMusicNSong scanned() throws Exception {
        start();
        click(com.melnolin.R.id.menu_mymusic);
        awaitTop(VCMyMusic.class);
        click(com.melnolin.R.id.mymusic_local_song_container);
        VCMyMusicNSong local = awaitTop(VCMyMusicNSong.class);
        click(com.melnolin.R.id.tbaImageScan);
        awaitTop(VCMyMusicScan.class);
        click(com.melnolin.R.id.localMusicScanTabSchedule);
        awaitTop(VCMyMusicNSong.class);
        ListView songs = local.findViewById(com.melnolin.R.id.list_myapp_song);
        StartTest.await(() -> rows(songs) > SONGS.length);
        return local;
    }

    /** Puts a song file in a folder of the card and into the media store. */
    static void addSong(String folder, String[] song) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File f = new File(dir, song[1] + ".mp3");
        Files.copy(new File("stubs/data/audio/" + song[0] + ".mp3").toPath(), f.toPath());
        MediaStand.add(f.getPath(), song[1], song[2], song[3]);
    }

    /** The page on top of the main panel's stack. */
    static View top() {
        Object[] o = ParamStack.peek();
        return (View) UIEventBus.getInstance().findView(Integer.parseInt(((UIEvent) o[0]).param1));
    }

    /** Clicks a view (of the sliding menu or the top page) and lets the app answer. */
    static void click(int id) throws Exception {
        View v = top().findViewById(id);
        if (v == null) v = act.findViewById(id);
        assertTrue("no view " + act.getResources().getResourceEntryName(id), v != null && v.performClick());
        StartTest.settle();
    }

    /** Clicks a row of a list on the top page. */
    static void clickRow(int listId, int position) throws Exception {
        clickRow((ListView) top().findViewById(listId), position);
    }

    static void clickRow(ListView list, int position) throws Exception {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        StartTest.settle();
    }

    /** Waits for the page of this class to be on top. */
    static <T extends View> T awaitTop(Class<T> page) throws Exception {
        StartTest.await(() -> page.isInstance(top()));
        StartTest.settle();
        return page.cast(top());
    }

    static int rows(AdapterView<?> list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The values under key of a list's rows (its DbTable items), one a line. */
    static String items(AdapterView<?> list, String key) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.melnolin.framework.database.DbTable) {
                sb.append(((com.melnolin.framework.database.DbTable) item).getValue(key)).append('\n');
            }
        }
        return sb.toString();
    }

    /** The texts shown in a view and its children, one a line. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The tree of the top page, for a failing assertion's message. */
    static String shown() {
        StringBuilder sb = new StringBuilder();
        StartTest.print(top(), "", sb);
        return sb.toString();
    }
}
