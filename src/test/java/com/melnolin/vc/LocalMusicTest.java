/*
 * Checks the local music page against the songs Screens.start copies to the card. The first test
 * scans the whole card and checks the song list, the artist and album tabs with their shared
 * detail page, and a rescan after a file is added. The second test scans only a folder chosen on
 * the folder page, first with nothing ticked, then again after a file is added to that folder.
 * Each step waits through awaitTop for the next page to come on top. Lists are read through their
 * adapters, so rows that are scrolled away still count.
 */
package com.melnolin.vc;

import static com.melnolin.vc.Screens.awaitTop;
import static com.melnolin.vc.Screens.click;
import static com.melnolin.vc.Screens.clickRow;
import static com.melnolin.vc.Screens.items;
import static com.melnolin.vc.Screens.texts;
import static com.melnolin.vc.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import com.melnolin.R;
import com.melnolin.StartTest;
import com.melnolin.framework.ui.UIEventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scan the card from the local music page and browse by song, artist and album. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {

    @Test
    public void wholeCardScanFillsSongsArtistsAndAlbums() throws Exception {
        Screens.start();
        click(R.id.menu_mymusic);
        awaitTop(VCMyMusic.class);
        click(R.id.mymusic_local_song_container);
        VCMyMusicNSong local = awaitTop(VCMyMusicNSong.class);
        // Before any scan the page shows none of the card's songs.
        assertFalse(texts(local).contains("Chenguang"));

        click(R.id.tbaImageScan);
        awaitTop(VCMyMusicScan.class);
        click(R.id.localMusicScanTabSchedule);
        awaitTop(VCMyMusicNSong.class);
        ListView songs = local.findViewById(R.id.list_myapp_song);
        // The adapter must hold more than three entries while items lists three names, because
        // items skips entries that are not DbTable rows.
        StartTest.await(() -> Screens.rows(songs) > 3);
        assertEquals("Chenguang\nYuanxing\nYuji\n", items(songs, "songname"));
        // The whole shown text is the failure message; the check needs the line Yuji followed
        // directly by the line Su Yu.
        assertTrue(texts(songs), texts(songs).contains("Yuji\nSu Yu"));

        // an artist's songs
        click(R.id.rbArtist);
        VCMyMusicNSongArtist artists = (VCMyMusicNSongArtist) UIEventBus.getInstance().findView(R.id.vc_mymusic_nsongs_artist);
        // Three songs give two artists; Lin Xiao's two songs are grouped, so that row shows the
        // count 2.
        assertEquals("Lin Xiao\nSu Yu\n", items(artists, "singername"));
        assertTrue(texts(artists), texts(artists).contains("Lin Xiao\n2"));
        clickRow(artists, 0);
        VCMyMusicNSongDetail detail = awaitTop(VCMyMusicNSongDetail.class);
        ListView detailSongs = detail.findViewById(R.id.list_myapp_song_detail);
        // detailSongs is kept and reused for the album, so the later check holds only if the same
        // detail page object is shown again.
        Screens.awaitItems(detailSongs, "songname", "Chenguang\nYuanxing\n");

        // back, then an album's songs
        click(R.id.btn_activity_top_back);
        awaitTop(VCMyMusicNSong.class);
        click(R.id.rbAlbum);
        VCMyMusicNSongAlbum albums = (VCMyMusicNSongAlbum) UIEventBus.getInstance().findView(R.id.vc_mymusic_nsongs_album);
        // Albums are named by folder, because the tags name no album; row 1 of this list is yuji.
        assertEquals("music\nyuji\n", items(albums, "albumname"));
        clickRow(albums, 1);
        awaitTop(VCMyMusicNSongDetail.class);
        // The yuji album holds only the song copied into that folder.
        Screens.awaitItems(detailSongs, "songname", "Yuji\n");

        // back to the scan page: its buttons are there again, a new song shows after a second scan
        click(R.id.btn_activity_top_back);
        awaitTop(VCMyMusicNSong.class);
        click(R.id.rbSingles);
        // Copied into music after the first scan, so it can appear only after the rescan below;
        // the expected list puts it in name order.
        Screens.addSong("music", "1004", "Xiaocheng");
        click(R.id.tbaImageScan);
        assertTrue(awaitTop(VCMyMusicScan.class).findViewById(R.id.localMusicScanTabSchedule).isShown());
        click(R.id.localMusicScanTabSchedule);
        awaitTop(VCMyMusicNSong.class);
        Screens.awaitItems(songs, "songname", "Chenguang\nXiaocheng\nYuanxing\nYuji\n");
    }

    @Test
    public void chosenFolderScanAddsOnlyItsSongs() throws Exception {
        Screens.start();
        // Copied into other before start, so the card has three folders when the folder page lists
        // them.
        Screens.addSong("other", "1004", "Xiaocheng");
        click(R.id.menu_mymusic);
        awaitTop(VCMyMusic.class);
        click(R.id.mymusic_local_song_icon);
        VCMyMusicNSong local = awaitTop(VCMyMusicNSong.class);
        click(R.id.tbaImageScan);
        awaitTop(VCMyMusicScan.class);
        click(R.id.localMusicScanManual);
        VCMyMusicScanFolder folders = awaitTop(VCMyMusicScanFolder.class);
        ListView list = folders.findViewById(R.id.localMusicFolderScanListView);
        Screens.awaitItems(list, "localfoldername", "music\nother\nyuji\n");

        // With nothing ticked, the scan button leaves the folder page on top.
        click(R.id.localMusicFolderScanCancelScan); // nothing chosen: stays
        assertTrue(top() == folders);
        ((ViewGroup) list.getChildAt(1)).findViewById(R.id.checkboxCheckboxItem).performClick();
        click(R.id.localMusicFolderScanCancelScan);
        awaitTop(VCMyMusicNSong.class);
        ListView songs = local.findViewById(R.id.list_myapp_song);
        // Only the ticked folder's song is added, not the music or yuji songs.
        Screens.awaitItems(songs, "songname", "Xiaocheng\n");

        // a second scan of a chosen folder finds a song added since
        Screens.addSong("other", "1001", "Chenguang");
        click(R.id.tbaImageScan);
        assertTrue(awaitTop(VCMyMusicScan.class).findViewById(R.id.localMusicScanManual).isShown());
        click(R.id.localMusicScanManual);
        awaitTop(VCMyMusicScanFolder.class);
        Screens.awaitItems(list, "localfoldername", "music\nother\nyuji\n");
        ((ViewGroup) list.getChildAt(1)).findViewById(R.id.checkboxCheckboxItem).performClick();
        click(R.id.localMusicFolderScanCancelScan);
        awaitTop(VCMyMusicNSong.class);
        // Only one Chenguang is expected, because the music folder's copy was never scanned in
        // this test.
        Screens.awaitItems(songs, "songname", "Chenguang\nXiaocheng\n");
    }
}
