/*
 * Drives song downloads through DownloadManagerHelper's static entry points after a full app
 * start. It checks the written files, the task lists, the download screen's rows and the
 * infodownloadtask table. Queued or running downloads sit in getTaskList, while finished ones are
 * found by downloaded, which scans getDownloadTasks. Two tests point song requests elsewhere with
 * UrlRedirector.setHosts, one at a StubServer with changed data and one at the socket from
 * slowSongs. Both later restore the melnolin.hosts system property.
 */
package com.melnolin.dl;

import static com.melnolin.StartTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnolin.ActRoot;
import com.melnolin.OMApplication;
import com.melnolin.R;
import com.melnolin.StartTest;
import com.melnolin.core.play.CacheManager;
import com.melnolin.directory.DirectoryType;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.database.DatabaseManager;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.net.UrlRedirector;
import com.melnolin.framework.ui.UIEventBus;
import com.melnolin.local.LocalSongManager;
import com.melnolin.sdl_session.DownloadUtils;
import com.melnolin.stubserver.StubServer;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_PlayCtrl;
import com.melnolin.vc.VCMyMusicDownLoad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Downloads from the app's start against the stand-in service: the screens' entry points
 * of DownloadManagerHelper, the play service's download sessions, the files, lists and records.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    /** The app as a user starts it, on Wi-Fi. */
    static ActRoot start() throws Exception {
        // Wi-Fi is set before startApp, so the app is on Wi-Fi from its start.
        StartTest.onWifi();
        return StartTest.startApp();
    }

    static DbTable song(String id, String name) {
        // Only songid, songname and status are set, and these rows go straight to download and
        // setPlayList.
        DbTable song = new DbTable("infosong");
        song.setValue("songid", id);
        song.setValue("songname", name);
        song.setValue("status", "1");
        return song;
    }

    static DownloadTask downloaded(int songId) {
        for (DownloadTask task : DownloadManagerHelper.getDownloadTasks()) {
            // Every finished task's resource is cast to SongResource, so a task with another
            // resource type would throw ClassCastException here.
            if (((SongResource) task.getResource()).getSongId() == songId) return task;
        }
        // null means there is no finished task for that id yet; the tests poll on this.
        return null;
    }

    static String downloadDir() {
        // In these tests, finished files land in the 1 subfolder of the DOWNLOAD directory, named
        // songname_middle.mp3.
        return OMApplication.getInstance().getDirectoryManager().getDirectory(DirectoryType.DOWNLOAD) + "/1/";
    }

    static byte[] stubAudio(String id) throws Exception {
        return Files.readAllBytes(new File("stubs/data/audio/" + id + ".mp3").toPath());
    }

    static List<Integer> uiEvents() {
        final List<Integer> events = new ArrayList<Integer>();
        // The listener stays registered for the rest of the test. onMessage reasons are dropped,
        // and only the update types are kept, in order of arrival.
        DownloadManagerHelper.getInstance().addUIListener(new DownloadManagerHelper.OnUIChangedListener() {
            public void onTasksUpdated(int type, DownloadTask... tasks) {
                events.add(type);
            }

            public void onMessage(int reason) {
            }
        });
        return events;
    }

    @Test
    public void downloadSongIntoLibrary() throws Exception {
        // a song long enough for progress steps: the stand-in's data with one song's audio repeated
        File data = Files.createTempDirectory("stub").toFile();
        new File(data, "audio").mkdir();
        Files.copy(new File("stubs/data/catalogue.json").toPath(), new File(data, "catalogue.json").toPath());
        for (File f : new File("stubs/data/audio").listFiles()) {
            Files.copy(f.toPath(), new File(data, "audio/" + f.getName()).toPath());
        }
        ByteArrayOutputStream longSong = new ByteArrayOutputStream();
        // Eight copies of song 1001's file are written back to back, so the download runs long
        // enough for several progress callbacks.
        for (int i = 0; i < 8; i++) longSong.write(stubAudio("1001"));
        Files.write(new File(data, "audio/1001.mp3").toPath(), longSong.toByteArray());
        // StubServer.start(0, data) serves the temporary folder on a free port, and hostsSetting
        // turns that server into the redirect setting.
        UrlRedirector.setHosts(StubServer.hostsSetting(StubServer.start(0, data)));

        start();
        List<Integer> events = uiEvents();
        DownloadManagerHelper.download(SongResource.ResourceQuality.audio_effects_low, song("1001", "晨光"));
        await(() -> DownloadManagerHelper.getTaskList().size() == 1);
        // This list collects each percent reported to the listener that replaces the downloader's
        // own, just below.
        final List<Integer> progress = new ArrayList<Integer>();
        // as the downloading list's rows follow their task
        ((SongDownloader) DownloadManagerHelper.getTaskList().iterator().next().getDownloader())
                .setListener((com.melnolin.holder.ResultCallback) (percent, status, id) -> progress.add(percent));
        await(() -> downloaded(1001) != null);
        // The default hosts are restored only after the download has finished.
        UrlRedirector.setHosts(System.getProperty("melnolin.hosts"));

        assertEquals("已添加至下载队列", ShadowToast.getTextOfLatestToast());
        // A finished task leaves the task list and appears only in getDownloadTasks.
        assertEquals(0, DownloadManagerHelper.getTaskList().size());
        String path = downloadDir() + "晨光_middle.mp3";
        assertEquals(path, downloaded(1001).getResource().getPath());
        assertArrayEquals(longSong.toByteArray(), Files.readAllBytes(new File(path).toPath()));
        // the percentage is read when the main thread gets to it
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        await(() -> events.contains(3));
        // events.toString() is the failure message, so a failure shows the whole sequence of
        // update types.
        assertTrue(events.toString(), events.indexOf(1) < events.indexOf(0));
        Cursor c = DatabaseManager.rawQuery2("select state from infodownloadtask");
        assertTrue(c.moveToFirst());
        // The single record's state column reads 5 once the download is done.
        assertEquals("5", c.getString(0));
        c.close();

        // the local library (from the media store) has it
        LocalSongManager.refreshLocalLibrary(OMApplication.getInstance(), null);
        DbTable[] local = LocalSongManager.getLocalSongs();
        assertEquals(1, local.length);
        assertEquals(path, local[0].getValue("path"));
        assertEquals("晨光", local[0].getValue("songname"));

        // the next start lists it as downloaded again, without fetching it anew
        ReflectionHelpers.setStaticField(DownloadManagerHelper.class, "instance",
                ReflectionHelpers.callConstructor(DownloadManagerHelper.class));
        // The static instance has just been replaced by a fresh DownloadManagerHelper, and
        // starting it stands for the next launch. That launch must rebuild the finished list from
        // its records and queue nothing.
        DownloadManagerHelper.getInstance().start();
        StartTest.settle();
        assertEquals(path, downloaded(1001).getResource().getPath());
        assertEquals(0, DownloadManagerHelper.getTaskList().size());
    }

    @Test
    public void batchDownload() throws Exception {
        start();
        // The array overload queues both songs in one call.
        DownloadManagerHelper.download(SongResource.ResourceQuality.audio_effects_low,
                new DbTable[] {song("1003", "雨季"), song("1004", "小城")});
        await(() -> downloaded(1003) != null && downloaded(1004) != null);
        assertArrayEquals(stubAudio("1003"), Files.readAllBytes(new File(downloadDir() + "雨季_middle.mp3").toPath()));
        assertArrayEquals(stubAudio("1004"), Files.readAllBytes(new File(downloadDir() + "小城_middle.mp3").toPath()));
    }

    /** The song's service sends its first bytes, then the rest one byte every 50 ms. */
    static String slowSongs(final byte[] song, final int sent) throws Exception {
        // Port 0 gets a free loopback port with a backlog of 5, and only one connection is ever
        // accepted.
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                // The header announces the full length, so the client knows the size before most
                // of the bytes arrive.
                s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + song.length + "\r\n\r\n").getBytes());
                s.getOutputStream().write(song, 0, sent);
                // Each remaining byte costs 50 ms. For example, with a 2500-byte file and sent of
                // 2000, the last 500 bytes take 25 s.
                for (int i = sent; i < song.length; i++) {
                    s.getOutputStream().flush();
                    Thread.sleep(50);
                    s.getOutputStream().write(song[i]);
                }
            } catch (Exception e) {
                // the app hung up
            }
        });
        // The thread is a daemon, so an unfinished transfer does not keep the JVM running.
        t.setDaemon(true);
        t.start();
        return System.getProperty("melnolin.hosts").replaceAll("tracks\\.example=[^,]*",
                "tracks.example=127.0.0.1:" + server.getLocalPort());
    }

    @Test
    public void pauseResumeAndRemoveFromDownloadScreen() throws Exception {
        start();
        // Opens the download screen in the main panel, then settle lets the looper build it before
        // findView looks it up.
        SlidingMenuHelper.postUiMessage(1, R.id.VCMyMusicDownLoad, null, null, null, R.id.id_main_panel);
        StartTest.settle();
        VCMyMusicDownLoad screen = (VCMyMusicDownLoad) UIEventBus.getInstance().findView(R.id.VCMyMusicDownLoad);
        ((RadioGroup) screen.findViewById(R.id.vc_download_tabs)).getChildAt(1).performClick();
        final ListView doing = screen.findViewById(R.id.vc_download_doing_list);
        byte[] audio = stubAudio("1002");
        // Only the first 2000 bytes arrive at once, which keeps the download running long enough
        // to pause it.
        UrlRedirector.setHosts(slowSongs(audio, 2000));

        DownloadManagerHelper.download(SongResource.ResourceQuality.audio_effects_low, song("1002", "远行"));
        await(() -> doing.getChildCount() == 1);
        final DownloadTask task = DownloadManagerHelper.getTaskList().iterator().next();
        // The full size is the Content-Length that slowSongs sends, so the transfer has begun once
        // the size matches.
        await(() -> task.getResource().getSize() == audio.length);
        // a row of the downloading list: a running download pauses
        doing.performItemClick(doing.getChildAt(0), 0, 0);
        // The state is awaited first, then settle lets the list redraw before its row text is
        // read.
        await(() -> task.getState() == 3);
        StartTest.settle();
        assertTrue(texts(doing), texts(doing).contains("已暂停"));

        // and a paused one goes on where it stopped
        UrlRedirector.setHosts(System.getProperty("melnolin.hosts"));
        // The slow server accepts only one connection, so the default hosts were restored just
        // above, before this resume opens a new one.
        doing.performItemClick(doing.getChildAt(0), 0, 0);
        await(() -> downloaded(1002) != null);
        StartTest.settle();
        String path = downloadDir() + "远行_middle.mp3";
        assertArrayEquals(audio, Files.readAllBytes(new File(path).toPath()));
        // Once the song is done, the downloading list's adapter holds no rows.
        assertEquals(0, doing.getAdapter().getCount());

        // a downloaded song removed: file, records and list entry
        DownloadManagerHelper.deleteTask(downloaded(1002).getTaskId());
        // The file's removal is awaited before the finished list and the table are checked.
        await(() -> !new File(path).exists());
        assertEquals(null, downloaded(1002));
        Cursor c = DatabaseManager.rawQuery2("select * from infodownloadtask");
        assertEquals(0, c.getCount());
        c.close();
    }

    static String texts(View v) {
        // Works depth-first: a TextView adds its text and a newline, and a ViewGroup adds its
        // children's texts in child order.
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void downloadWhileListeningAsSet() throws Exception {
        start();
        Tool_PlayCtrl.getInstance().setPlayList(new ArrayList<DbTable>(Arrays.asList(song("1006", "夜航"))), 0);
        // The key is built from the middle quality's getCode, the cache entry that playing song
        // 1006 fills.
        int key = DownloadUtils.encodeSongKey(1006, SongResource.ResourceQuality.audio_effects_middle.getCode(), "mp3");
        await(() -> CacheManager.getInstance().get(key) != null && CacheManager.getInstance().get(key).isComplete());
        StartTest.settle();
        // Before setting_downwithlisten is turned on, a song that has played creates neither a
        // queued nor a finished download.
        assertEquals(0, DownloadManagerHelper.getTaskList().size() + DownloadManagerHelper.getDownloadTasks().size());

        // with the setting on, a song heard to its end in the play cache is kept as a download
        PrefsStore.getInstance().putBoolean("setting_downwithlisten", true);
        Tool_PlayCtrl.getInstance().setPlayList(new ArrayList<DbTable>(Arrays.asList(song("1007", "Open Road"))), 0);
        await(() -> downloaded(1007) != null);
        File file = new File(downloadDir() + "Open Road_middle.mp3");
        byte[] audio = stubAudio("1007");
        // The file length is awaited separately from the task appearing, and only then are the
        // bytes compared.
        await(() -> file.length() == audio.length);
        assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void missingOrFullCardReported() throws Exception {
        start();
        List<Integer> events = uiEvents();
        // With the card reported as removed, download shows the card message and queues nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        DownloadManagerHelper.download(SongResource.ResourceQuality.audio_effects_low, song("1005", "星河"));
        StartTest.settle();
        assertEquals("请确认SD卡安装正常", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DownloadManagerHelper.getTaskList().size());

        // a card that takes no more files
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(downloadDir());
        // The parents are made first so that createNewFile can put a plain file where the download
        // folder belongs. assertTrue confirms nothing was there yet.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        DownloadManagerHelper.download(SongResource.ResourceQuality.audio_effects_low, song("1005", "星河"));
        // After an update of type 4 arrives, the task must still be queued with state 4, and
        // nothing has finished.
        await(() -> events.contains(4));
        StartTest.settle();
        assertEquals(4, DownloadManagerHelper.getTaskList().iterator().next().getState());
        assertEquals(0, DownloadManagerHelper.getDownloadTasks().size());
    }
}
