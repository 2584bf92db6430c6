package com.melnolin.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.melnolin.ActRoot;
import com.melnolin.OMApplication;
import com.melnolin.framework.database.DbTable;
import com.melnolin.local.LocalSongManager;
import com.melnolin.stubserver.StubServer;
import com.melnolin.tool.Tool_PlayCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProbeCoreTest {
    static void idle(int n) throws Exception { for (int i = 0; i < n; i++) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(20);} }
    @Test
    public void probe() throws Exception {
        System.setProperty("melnolin.hosts", StubServer.hostsSetting(StubServer.start(0)));
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        for (String n : new String[]{"1001", "1003", "1007"}) Files.copy(new File("stubs/data/audio/" + n + ".mp3").toPath(), new File(music, n + ".mp3").toPath());
        ActRoot a = Robolectric.buildActivity(ActRoot.class).setup().get();
        idle(30);
        System.out.println("CONNECTED " + OMService2.getInstance().isConnected() + " bound " + Tool_PlayCtrl.getInstance().isServiceBound());
        System.out.println("DIR " + OMApplication.getInstance().getDirectoryManager());
        LocalSongManager.refreshLocalLibrary(a, null);
        DbTable[] songs = LocalSongManager.getLocalSongs();
        for (DbTable t : songs) System.out.println("SONG " + t.toJson());
        for (DbTable t : LocalSongManager.getLocalArtists()) System.out.println("ARTIST " + t.toJson());
        for (DbTable t : LocalSongManager.getLocalAlbums()) System.out.println("ALBUM " + t.toJson());
        Tool_PlayCtrl.getInstance().setPlayList(Arrays.asList(songs), 0);
        for (int i = 0; i < 20; i++) {
            idle(1);
            System.out.println("STATE " + Tool_PlayCtrl.getInstance().getStatusCode() + " playing " + OMService2.getInstance().isPreparing() + " pos " + OMService2.getInstance().getDuration() + " dur " + OMService2.getInstance().getPosition() + " cur " + Tool_PlayCtrl.getInstance().getCurrentSong().getValue("songname"));
        }
    }
}
