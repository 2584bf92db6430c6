package com.melnolin.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.melnolin.ActRoot;
import com.melnolin.R;
import com.melnolin.core.OMService2;
import com.melnolin.core.PlayerHost;
import com.melnolin.tool.Tool_PlayCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    @Test
    public void screenOffWhilePlayingShowsTheSong() throws Exception {
        PlayerHost.card("Music", "1001", "1007");
        ActRoot root = PlayerHost.start();
        // The app must already have started the service, and building it from that intent gives
        // the service the same start extras.
        Intent started = PlayerHost.startedService(LockScreenService.class);
        // startCommand(0, 1) delivers the start with no flags and start id 1, so the service is
        // running before the broadcasts below.
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class, started).create().startCommand(0, 1);

        Tool_PlayCtrl.getInstance().setPlayList(Arrays.asList(PlayerHost.scan(root)), 0);
        // Screen-off is sent only once playback has really begun, since the lock screen appears
        // only while playing.
        PlayerHost.untilPlaying();
        root.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // run(100) lets the broadcast reach its receiver before the test checks what was started.
        PlayerHost.run(100);
        Intent shown = shadowOf(root.getApplication()).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), shown.getComponent().getClassName());

        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class, shown).setup();
        LockScreenActivity lock = controller.get();
        assertEquals("1001", ((TextView) lock.findViewById(R.id.lock_screen_title)).getText().toString());
        assertEquals("Lin Xiao", ((TextView) lock.findViewById(R.id.lock_screen_singer)).getText().toString());
        // The progress text ends in the song length as mm:ss; the test waits until it shows 00:02.
        PlayerHost.until(() -> ((TextView) lock.findViewById(R.id.lock_screen_progress)).getText().toString().endsWith("/00:02"));

        // The next button goes through the player, and the title moves on to the following song in
        // the play list.
        lock.findViewById(R.id.lock_screen_next).performClick();
        PlayerHost.until(() -> "1007".equals(((TextView) lock.findViewById(R.id.lock_screen_title)).getText().toString()));

        // sliding the thumb to the right edge unlocks
        LockScreenView slider = (LockScreenView) lock.findViewById(R.id.lock_screen_view);
        long now = SystemClock.uptimeMillis();
        // Down near the left edge, then up at the last pixel of the view's width 300 ms later.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, slider.getWidth() - 1, 20, 0));
        PlayerHost.run(100);
        assertTrue(lock.isFinishing());
        // Takes the finished activity through the rest of its lifecycle before the next
        // screen-off.
        controller.pause().stop().destroy();

        // paused: the screen goes off without the lock screen
        Tool_PlayCtrl.getInstance().pause();
        // Waits until the service reports that it has stopped playing, because pause does not take
        // effect at once.
        PlayerHost.until(() -> !OMService2.getInstance().isPlaying());
        root.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        PlayerHost.run(100);
        // This time no activity is started, because playback is paused.
        assertNull(shadowOf(root.getApplication()).getNextStartedActivity());

        // the player's exit stops the service for good
        root.sendBroadcast(new Intent("com.melnolin.player.intent.EXIT"));
        PlayerHost.run(100);
        // The exit broadcast makes the service stop itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // After destroy there is no new start of the service, so it stays stopped.
        assertNull(PlayerHost.startedService(LockScreenService.class));
    }
}
