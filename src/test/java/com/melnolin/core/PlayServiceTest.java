/*
 * Tests the play path from Tool_PlayCtrl to OMService2 with local songs: pause, resume, seek, next
 * and previous, the end of a song under two play modes, and the queue kept across a restart. It
 * also checks how each play mode picks the next item. A third test checks that CacheManager
 * reports a resource as loaded once it reaches its size, and as failed once its file is gone. Both
 * fields come from singletons that TestOMApplication renews for each test.
 */
package com.melnolin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import com.melnolin.ActRoot;
import com.melnolin.R;
import com.melnolin.core.play.CacheManager;
import com.melnolin.dl.SongResource;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.ui.UIEventBus;
import com.melnolin.tool.Tool_PlayCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlayServiceTest {

    private final OMService2 service = OMService2.getInstance();
    private final Tool_PlayCtrl ctrl = Tool_PlayCtrl.getInstance();

    private String current() {
        return ctrl.getCurrentSong().getValue("songname");
    }

    @Test
    public void localSongPlaysThroughTheService() throws Exception {
        PlayerHost.card("Music", "1001", "1003", "1007");
        ActRoot root = PlayerHost.start();
        DbTable[] songs = PlayerHost.scan(root);
        ctrl.setPlayMode(2);
        ctrl.setPlayList(Arrays.asList(songs), 0);
        PlayerHost.untilPlaying();
        assertEquals("1001", current());
        // The service reports 2455 ms for 1001, and seeks past that are clamped to it below.
        assertEquals(2455, service.getDuration());

        ctrl.pause();
        PlayerHost.until(() -> !service.isPlaying());
        // The position is read once paused and must not move during 500 ms more.
        int at = service.getPosition();
        PlayerHost.run(500);
        assertEquals(at, service.getPosition());
        ctrl.resume();
        PlayerHost.until(() -> service.isPlaying() && service.getPosition() > at);

        assertEquals(1500, service.seek(1500));
        PlayerHost.until(() -> service.getPosition() >= 1500);
        // the play bar shows the length (2 s) and the position
        PlayerHost.run(600);
        View bar = (View) UIEventBus.getInstance().findView(R.id.page_play_bar);
        // The bar's maximum is in whole seconds, so 2455 ms gives 2; after the seek to 1500 ms and
        // 600 ms more the progress is at least 1.
        assertEquals(2, ((SeekBar) bar.findViewById(R.id.music_progress)).getMax());
        assertTrue(((SeekBar) bar.findViewById(R.id.music_progress)).getProgress() >= 1);

        ctrl.playNext();
        PlayerHost.untilPlaying();
        assertEquals("1007", current());
        ctrl.playPrevious();
        PlayerHost.untilPlaying();
        assertEquals("1001", current());

        // the end of a song plays the next one in list order, in single loop the same one again
        assertEquals(2455, service.seek(9000));
        PlayerHost.until(() -> service.isPlaying() && "1007".equals(current()));
        ctrl.setPlayMode(1);
        // In mode 1 a seek near the end, at 2300, must lead back to the start of 1007, a position
        // under 1000.
        assertEquals(2300, service.seek(2300));
        PlayerHost.until(() -> service.isPlaying() && service.getPosition() < 1000);
        assertEquals("1007", current());
        ctrl.setPlayMode(2);

        // the queue is kept on the card and comes back at the next start
        ctrl.pause();
        PlayerHost.until(() -> !service.isPlaying());
        // The in-memory list is emptied before the second start, so the 3 songs and the current
        // song after it come from what was saved.
        ctrl.getPlayList().clear();
        PlayerHost.start();
        assertEquals(3, ctrl.getPlayList().size());
        assertEquals("1007", current());
    }

    @Test
    public void playModesPickTheNextSong() {
        List<DbTable> list = new ArrayList<DbTable>();
        // Four bare songs with ids -0 to -3 are enough for the mode logic; no file is needed.
        for (int i = 0; i < 4; i++) {
            DbTable song = new DbTable("infolocalsong");
            song.setValue("songid", "-" + i);
            song.setValue("songname", "s" + i);
            list.add(song);
        }
        ctrl.getPlayList().clear();
        ctrl.setPlayList(list);

        ctrl.setPlayMode(2);
        ctrl.setCurrentIndex(3);
        // In mode 2 the list wraps: from index 3 the next item is s0.
        assertEquals("s0", ctrl.getNextItem(true).getValue("songname"));
        assertEquals("s3", ctrl.getPreviousItem(false).getValue("songname"));

        ctrl.setPlayMode(1);
        assertEquals("s3", ctrl.getNextItem(true).getValue("songname"));
        assertEquals("s0", ctrl.getNextItem(false).getValue("songname"));

        ctrl.setPlayMode(0);
        Set<String> heard = new HashSet<String>();
        // In mode 0 four picks from four songs give four different names, so no song comes twice
        // in one round.
        for (int i = 0; i < 4; i++) {
            heard.add(ctrl.getNextItem(true).getValue("songname"));
        }
        assertEquals(4, heard.size());
        ctrl.setPlayMode(2);
    }

    @Test
    public void cacheReportsLoadedOnceAndFailedWhenTheFileIsGone() throws Exception {
        final List<String> events = new ArrayList<String>();
        CacheManager cache = CacheManager.getInstance();
        cache.setOnCompletionHandler(new CacheManager.OnCompletionHandler() {
            public void onLoaded(SongResource resource) {
                events.add("loaded " + resource.isComplete());
            }

            public void onFailed(SongResource resource) {
                events.add("failed");
            }
        });
        // An empty temp file gives the resource a real path; the resource declares 5000 bytes.
        File file = File.createTempFile("cache", ".mp3");
        new FileOutputStream(file).close();
        SongResource resource = new SongResource();
        resource.setSongId(990001);
        resource.setQuality(SongResource.ResourceQuality.audio_effects_low);
        resource.setFormat("mp3");
        resource.setPath(file.getPath());
        resource.setSize(5000);
        cache.add(resource);
        // The cache key is built from the id, the quality value and the format, the same three set
        // on the resource.
        int key = com.melnolin.sdl_session.DownloadUtils.encodeSongKey(990001, resource.getQuality().getValue(), "mp3");

        // 2000 of 5000 bytes is not complete, so no event yet; reaching 5000 twice gives a single
        // loaded event.
        cache.updateSize(key, 2000);
        assertTrue(events.isEmpty());
        cache.updateSize(key, 5000);
        cache.updateSize(key, 5000);
        assertEquals(Arrays.asList("loaded true"), events);

        // With the file deleted, the next update reports failed, removes the entry and leaves no
        // file behind.
        file.delete();
        cache.updateSize(key, 5000);
        assertEquals(Arrays.asList("loaded true", "failed"), events);
        assertNull(cache.get(key));
        assertFalse(file.exists());
    }
}
