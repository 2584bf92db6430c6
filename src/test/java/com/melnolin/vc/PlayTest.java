/*
 * Plays the scanned local songs and drives the player through the play bar, the play page's
 * buttons, volume view, seek bar and queue. After each step it checks Tool_PlayCtrl, OMService2 or
 * the audio manager. The helpers are shared with the other tests: click asserts a view handled its
 * click and settles, touch sends a gesture, and playing reads the current title.
 */
package com.melnolin.vc;

import static com.melnolin.vc.Screens.clickRow;
import static com.melnolin.vc.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.melnolin.R;
import com.melnolin.StartTest;
import com.melnolin.core.OMService2;
import com.melnolin.custom.component.PlaySeekbar;
import com.melnolin.framework.ui.UIEventBus;
import com.melnolin.tool.Tool_PlayCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Play local songs from their list, with the play bar, the play page and its queue. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    static String playing() {
        // Reads the songname value of Tool_PlayCtrl's current song record.
        return Tool_PlayCtrl.getInstance().getCurrentSong().getValue("songname");
    }

    static void click(View v) throws Exception {
        // performClick returns true only when a click listener ran, so a button with no handler
        // fails here rather than in a later wait.
        assertTrue(v.performClick());
        StartTest.settle();
    }

    /** A touch through the points (x, y, x, y, ...): down at the first, up at the last. */
    static void touch(View v, float... xy) throws Exception {
        // Every event uses t as its down time, so the points form one gesture.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is a down, the last pair an up, and the pairs between are moves. With
            // two pairs this is a tap; with a single pair the down wins, because i == 0 is tested
            // first.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times step by i*100 with i rising by 2, so four points fall at t, t+200, t+400
            // and t+600.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, action, xy[i], xy[i + 1], 0));
        }
        StartTest.settle();
    }

    @Test
    public void playBarAndPlayPageControlThePlayer() throws Exception {
        Screens.scanned();
        clickRow(R.id.list_myapp_song, 0);
        View bar = (View) UIEventBus.getInstance().findView(R.id.page_play_bar);
        StartTest.await(() -> texts(bar).startsWith("Chenguang\nLin Xiao"));
        // The test reads status 2 right after a row starts playing and waits for status 3 after a
        // pause.
        assertEquals(2, Tool_PlayCtrl.getInstance().getStatusCode());

        // the bar: pause, next
        click(bar.findViewById(R.id.play_pause));
        StartTest.await(() -> Tool_PlayCtrl.getInstance().getStatusCode() == 3);
        click(bar.findViewById(R.id.next_one));
        StartTest.await(() -> texts(bar).startsWith("Yuanxing\n"));

        // the play page: previous, play mode, volume
        click(bar.findViewById(R.id.small_image));
        VCPlayPage page = (VCPlayPage) UIEventBus.getInstance().findView(R.id.page_play);
        assertTrue(page.isShown());
        click(page.findViewById(R.id.imgbtn_playpage_pre));
        StartTest.await(() -> "Chenguang".equals(playing()) && texts(page).contains("Chenguang"));
        int mode = Tool_PlayCtrl.getInstance().getPlayMode();
        click(page.findViewById(R.id.imgbtn_playpage_play_mode));
        // The play mode cycles through three values; for example, from 2 one click gives (2+1)%3 =
        // 0.
        assertEquals((mode + 1) % 3, Tool_PlayCtrl.getInstance().getPlayMode());
        View volume = page.findViewById(R.id.volumeview_playpage);
        // A tap at (1, 0) on the volume view must leave the music stream at its maximum volume.
        touch(volume, 1, 0, 1, 0);
        AudioManager audio = (AudioManager) page.getContext().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // a tap on the seek bar pauses, a drag to its middle seeks to 1 s of the 2.4 s song
        PlaySeekbar seek = page.findViewById(R.id.playseekbar);
        // y is the bar's vertical middle, so every point of the gestures stays on the bar.
        float y = seek.getHeight() / 2f;
        // A tap with no movement; the wait checks that it pauses the player.
        touch(seek, 1, y, 1, y);
        StartTest.await(() -> Tool_PlayCtrl.getInstance().getStatusCode() == 3);
        // A drag from x 1 through a quarter of the width, lifted at half the width, where the seek
        // is expected to land.
        touch(seek, 1, y, seek.getWidth() / 4f, y, seek.getWidth() / 2f, y, seek.getWidth() / 2f, y);
        // (OMService2's getDuration answers the position)
        StartTest.await(() -> OMService2.getInstance().getPosition() == 1000);

        // the queue: hidden at first, the first tap shows it, another song from it
        View queueBox = page.findViewById(R.id.fragment_playpage_play_list);
        // The queue's container is hidden until the playlist button is tapped.
        assertFalse(queueBox.isShown());
        click(page.findViewById(R.id.imgbtn_playpage_playlist));
        VCPlayList queue = (VCPlayList) UIEventBus.getInstance().findView(R.id.VCPlayPageList);
        assertTrue(queue.isShown());
        ListView list = queue.findViewById(R.id.vcplaylist_list);
        assertEquals("Chenguang\nYuanxing\nYuji\n", Screens.items(list, "songname"));
        // Row 2 of the queue is Yuji, and both the player and the bar must switch to it.
        clickRow(list, 2);
        StartTest.await(() -> "Yuji".equals(playing()) && texts(bar).startsWith("Yuji\n"));
        click(page.findViewById(R.id.imgbtn_playpage_playlist));
        // A second tap on the same button hides the queue again.
        StartTest.await(() -> !queueBox.isShown());
    }
}
