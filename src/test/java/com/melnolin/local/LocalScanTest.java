/*
 * Covers the local music library on a simulated card. PlayerHost.card puts named audio files into
 * a folder, and PlayerHost.start brings up ActRoot. LocalSongManager then scans the files into
 * song, artist and album lists, read back as DbTable rows. Listener records scan progress and asks
 * to cancel once the last value passes a threshold, which lets a test stop a scan midway. byName
 * flattens rows into a sorted map so that whole lists compare as one string, and the last test
 * moves the card between removed and mounted states.
 */
package com.melnolin.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.melnolin.ActRoot;
import com.melnolin.OMApplication;
import com.melnolin.core.PlayerHost;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.directory.DirectoryType;
import com.melnolin.framework.database.DbTable;
import com.melnolin.tool.Tool_PlayCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class LocalScanTest {

    /** Records the progress and cancels once it passes a given value. */
    static class Listener implements ScanListener {
        /**
         * Every value onProgress has received, in order; isCancelled compares only the last one.
         */
        final List<Integer> progress = new ArrayList<Integer>();
        final int cancelAfter;

        Listener(int cancelAfter) {
            this.cancelAfter = cancelAfter;
        }

        public void onProgress(int p) {
            progress.add(p);
        }

        public boolean isCancelled() {
            // Never cancels before the first report. With cancelAfter 100, a report of 100 does
            // not cancel, because the check is strictly greater.
            return !progress.isEmpty() && progress.get(progress.size() - 1) > cancelAfter;
        }
    }

    /**
     * A later row with the same key overwrites an earlier one, so keys must be unique for the map
     * to show every row. TreeMap sorts by key, which keeps the string form stable.
     */
    private static Map<String, String> byName(DbTable[] rows, String key, String value) {
        Map<String, String> map = new TreeMap<String, String>();
        for (DbTable row : rows) {
            map.put(row.getValue(key), row.getValue(value));
        }
        return map;
    }

    @Test
    public void wholeCardAndChosenFoldersFillTheLocalLists() throws Exception {
        PlayerHost.card("Music", "1001", "1002", "1003");
        ActRoot root = PlayerHost.start();
        Listener listener = new Listener(100);
        LocalSongManager.refreshLocalLibrary(root, listener);
        // A scan that is not cancelled ends with a progress of 100.
        assertEquals(100, (int) listener.progress.get(listener.progress.size() - 1));

        DbTable[] songs = LocalSongManager.getLocalSongs();
        assertEquals("{1001=Lin Xiao, 1002=Lin Xiao, 1003=Su Yu}", byName(songs, "songname", "singername").toString());
        assertTrue(new File(songs[0].getValue("path")).isFile());
        // Artists and albums carry a songcount taken from the songs, and the folder name becomes
        // the album name.
        assertEquals("{Lin Xiao=2, Su Yu=1}", byName(LocalSongManager.getLocalArtists(), "singername", "songcount").toString());
        assertEquals("{Music=3}", byName(LocalSongManager.getLocalAlbums(), "albumname", "songcount").toString());
        // The singer id and album id from a row select that singer's songs and that album's songs.
        String linXiao = songs[0].getValue("singerid");
        assertEquals(2, LocalSongManager.getSongsBySinger(linXiao).length);
        assertEquals(3, LocalSongManager.getSongsByAlbum(songs[0].getValue("albumid")).length);

        // a folder scan adds the audio files of the chosen folders only
        File other = PlayerHost.card("Other", "1007");
        // A non-audio file in a chosen folder must be skipped by the scan.
        new File(other, "cover.jpg").createNewFile();
        // A new song in Music, which is not among the chosen folders, so the folder scan must not
        // pick it up.
        PlayerHost.card("Music", "1005");
        listener = new Listener(100);
        LocalSongManager.scanFolders(root, listener, new ArrayList<String>(Arrays.asList(other.getPath())));
        assertEquals(100, (int) listener.progress.get(listener.progress.size() - 1));
        // 1007 joins the earlier three songs while 1005 stays out, so the folder scan adds to the
        // list rather than replacing it.
        assertEquals("[1001, 1002, 1003, 1007]", byName(LocalSongManager.getLocalSongs(), "songname", "path").keySet().toString());
        assertEquals("{Lin Xiao=2, Su Yu=1, Tom Reed=1}", byName(LocalSongManager.getLocalArtists(), "singername", "songcount").toString());
        // Two folders now hold local songs.
        assertEquals(2, LocalMusicLoader.loadFolders(root).length);
    }

    @Test
    public void timeFilterAndCancelKeepSongsOut() throws Exception {
        PlayerHost.card("Music", "1001", "1003");
        ActRoot root = PlayerHost.start();
        // the songs last 2.4 s: with the filter on, tracks under a minute are left out
        PrefsStore.getInstance().putBoolean("IS_TIMEFILTER", true);
        LocalSongManager.refreshLocalLibrary(root, null);
        // With every song filtered out, the list is null rather than an empty array.
        assertNull(LocalSongManager.getLocalSongs());
        PrefsStore.getInstance().putBoolean("IS_TIMEFILTER", false);

        // cancelled while loading: the lists stay as they were
        Listener listener = new Listener(30);
        // Cancels once progress passes 30, so the scan never reports 100.
        LocalSongManager.refreshLocalLibrary(root, listener);
        assertFalse(listener.progress.contains(100));
        // Still null after the cancelled scan, which therefore stored nothing.
        assertNull(LocalSongManager.getLocalSongs());
        // A full scan afterwards, with no listener, stores both songs, so the cancel left nothing
        // behind that blocks the next scan.
        LocalSongManager.refreshLocalLibrary(root, null);
        assertEquals(2, LocalSongManager.getLocalSongs().length);
    }

    @Test
    public void audioFilterTakesMusicFilesOnly() throws Exception {
        File dir = PlayerHost.card("Mixed");
        AudioFileFilter filter = new AudioFileFilter();
        List<String> taken = new ArrayList<String>();
        // Extensions match regardless of case. A bare "mp3", a name ending in a dot and non-music
        // types are all rejected.
        for (String name : new String[] {"a.mp3", "b.MP3", "c.flac", "d.Flac", "e.txt", "mp3", "f.", "g.m4a"}) {
            new File(dir, name).createNewFile();
        }
        // A directory named like an audio file must be rejected too.
        new File(dir, "h.mp3").mkdir();
        for (File f : dir.listFiles(filter)) {
            taken.add(f.getName());
        }
        java.util.Collections.sort(taken);
        assertEquals("[a.mp3, b.MP3, c.flac, g.m4a]", taken.toString());
    }

    @Test
    public void cardRemovedAndMountedAgain() throws Exception {
        ActRoot root = PlayerHost.start();
        File card = Environment.getExternalStorageDirectory();
        // The play list is saved as songs.dat in the USER directory. It is deleted first so that
        // its presence afterwards proves this save wrote it.
        File saved = new File(OMApplication.getInstance().getDirectoryManager().getPath(DirectoryType.USER), "songs.dat");
        saved.delete();
        DbTable song = new DbTable("infolocalsong");
        song.setValue("songid", "-1");
        // Cleared before setting so that the saved list holds only this one row.
        Tool_PlayCtrl.getInstance().getPlayList().clear();
        Tool_PlayCtrl.getInstance().setPlayList(Arrays.asList(song));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With the card removed, the save writes nothing and a toast appears. run(100) lets queued
        // work run before the toast is read.
        Tool_PlayCtrl.getInstance().savePlayList();
        PlayerHost.run(100);
        assertFalse(saved.exists());
        assertEquals("请确认SD卡安装正常", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Tool_PlayCtrl.getInstance().savePlayList();
        assertTrue(saved.exists());
        // once mounted, the system's media scanner reports to SDCardReceiver
        assertTrue(shadowOf(root.getApplication()).hasReceiverForIntent(
                new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(card))));
    }
}
