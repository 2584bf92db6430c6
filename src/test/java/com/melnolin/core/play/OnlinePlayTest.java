/*
 * Plays an online ranking song from start to finish. It checks that the service's position
 * advances, that the play cache receives the full file, and that pausing holds the position still.
 */
package com.melnolin.core.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.melnolin.ActRoot;
import com.melnolin.R;
import com.melnolin.core.OMService2;
import com.melnolin.core.PlayerHost;
import com.melnolin.dl.SongResource;
import com.melnolin.sdl_session.DownloadUtils;
import com.melnolin.tool.Tool_PlayCtrl;
import com.melnolin.vc.online.Online;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * An online song: the ranking's play-all asks the stand-in for the song's URL, the service
 * streams it into the play cache and OMAudioPlayer decodes it into the AudioTrack.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePlayTest {

    @Test
    public void rankingSongStreamsAndPlays() throws Exception {
        ActRoot act = Online.start();
        Online.menu(act, R.id.menu_rank);
        ListView ranks = (ListView) Online.v(R.id.rank_list);
        // The tap below picks row 2, so more than three rows are awaited first.
        Online.await(() -> ranks.getCount() > 3);
        Online.tap(ranks, 2);
        // The same view id is looked up again after the tap, and the list must then hold at least
        // six songs before play-all.
        ListView songs = (ListView) Online.v(R.id.rank_list);
        Online.await(() -> songs.getCount() >= 6);
        Online.click(Online.v(R.id.rank_addall));

        OMService2 service = OMService2.getInstance();
        PlayerHost.untilPlaying();
        // Play-all starts with song 1001, whose file is compared with the cache entry below.
        assertEquals("1001", Tool_PlayCtrl.getInstance().getCurrentSong().getValue("songid"));
        // the position (OMService2 reads it with getDuration) moves on, within the song's length
        int at = service.getPosition();
        // at is read once before the wait and stays fixed, since the lambda can only use an
        // effectively final local.
        PlayerHost.until(() -> service.getPosition() > at);
        assertTrue(service.getDuration() > 2000);
        // the play cache (low quality off Wi-Fi) fills with the whole stand-in file
        int key = DownloadUtils.encodeSongKey(1001, SongResource.ResourceQuality.audio_effects_low.getValue(), "mp3");
        PlayerHost.until(() -> CacheManager.getInstance().get(key) != null && CacheManager.getInstance().get(key).isComplete());
        // Equal byte counts show the cached file holds the whole source file, not only the part
        // playback has read.
        assertEquals(new File("stubs/data/audio/1001.mp3").length(), new File(CacheManager.getInstance().get(key).getPath()).length());

        Tool_PlayCtrl.getInstance().pause();
        PlayerHost.until(() -> !service.isPlaying());
        assertEquals(3, Tool_PlayCtrl.getInstance().getStatusCode());
        // The position is sampled 200 ms after the pause, and the 500 ms that follow must leave it
        // unchanged.
        PlayerHost.run(200);
        int paused = service.getPosition();
        PlayerHost.run(500);
        assertEquals(paused, service.getPosition());
    }
}
