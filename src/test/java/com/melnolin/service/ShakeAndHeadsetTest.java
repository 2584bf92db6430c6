/*
 * Plays a three-song list through PlayerHost and Tool_PlayCtrl, then skips and pauses it from two
 * inputs. One input is accelerometer events fed to ShakeService through Robolectric's sensor
 * shadow. The other is headset-hook key events sent as ordered ACTION_MEDIA_BUTTON broadcasts.
 * Each test calls playing() first, which sets the list and play mode and waits for playback.
 * Timing drives both inputs: shake samples are spaced by real sleeps, while press() spaces key
 * times on the uptime clock and then runs PlayerHost past the receiver's delay.
 */
package com.melnolin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.melnolin.ActRoot;
import com.melnolin.core.OMService2;
import com.melnolin.core.PlayerHost;
import com.melnolin.tool.Tool_PlayCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShakeAndHeadsetTest {

    private static String current() {
        // Reads the current song's "songname" value, which the assertions compare with song ids.
        return Tool_PlayCtrl.getInstance().getCurrentSong().getValue("songname");
    }

    private static ActRoot playing() throws Exception {
        // Songs 1001, 1003 and 1007 are set up. scan(root) returns the playable list, and index 0
        // makes 1001 the first to play.
        PlayerHost.card("Music", "1001", "1003", "1007");
        ActRoot root = PlayerHost.start();
        // The skip assertions depend on the order this mode gives: next from 1001 is 1007, and
        // previous from 1007 is 1001.
        Tool_PlayCtrl.getInstance().setPlayMode(2);
        Tool_PlayCtrl.getInstance().setPlayList(Arrays.asList(PlayerHost.scan(root)), 0);
        PlayerHost.untilPlaying();
        return root;
    }

    @Test
    public void shakeSkipsToTheNextSong() throws Exception {
        ActRoot root = playing();
        SensorManager sensors = (SensorManager) root.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // The accelerometer is added before the service is created so it is there when the service
        // looks for it. startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(ShakeService.class, PlayerHost.startedService(ShakeService.class)).create().startCommand(0, 1);

        // three quick swings along x, the last one to the right (the sensor times them by the wall clock)
        for (float x : new float[] {0, 15, -15, 15}) {
            // A real 120 ms sleep separates samples because, per the note above, the shake timing
            // uses the wall clock. The event timestamp is taken from elapsedRealtimeNanos.
            Thread.sleep(120);
            shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(accelerometer, 3, SystemClock.elapsedRealtimeNanos(), new float[] {x, 0, 9.8f}));
        }
        PlayerHost.untilPlaying();
        // The shake skipped from 1001 to 1007.
        assertEquals("1007", current());
        // Pausing stops playback from running on after the test.
        Tool_PlayCtrl.getInstance().pause();
    }

    private static void key(Context context, int action, long time) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // Down time and event time are both set to the given time, with repeat count 0.
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(time, time, action, KeyEvent.KEYCODE_HEADSETHOOK, 0));
        // Idling the main looper delivers the ordered broadcast to its receivers before this
        // method returns.
        context.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the headset button for the given time, then lets the receiver's 600 ms delay pass. */
    private static void press(Context context, long... downs) {
        // Worked example: press(root, 100, 100) sends down at t, up at t+100, down at t+200 and up
        // at t+300. press(root, 600) sends down at t and up at t+600.
        long t = SystemClock.uptimeMillis();
        for (long held : downs) {
            key(context, KeyEvent.ACTION_DOWN, t);
            key(context, KeyEvent.ACTION_UP, t + held);
            t += held + 100;
        }
        // Runs 800 ms, longer than the receiver's 600 ms delay, so the click count or hold has
        // been acted on.
        PlayerHost.run(800);
    }

    @Test
    public void headsetButtonPausesResumesAndSkips() throws Exception {
        ActRoot root = playing();
        press(root, 100);
        PlayerHost.until(() -> !OMService2.getInstance().isPlaying());
        // After a single click pauses playback, the status code must be 3.
        assertEquals(3, Tool_PlayCtrl.getInstance().getStatusCode());
        press(root, 100);
        PlayerHost.until(() -> OMService2.getInstance().isPlaying());

        // two clicks: next; a press of half a second or more: previous
        press(root, 100, 100);
        PlayerHost.untilPlaying();
        assertEquals("1007", current());
        press(root, 600);
        PlayerHost.untilPlaying();
        assertEquals("1001", current());

        // with line control off the button is left alone; unplugging still pauses
        com.melnolin.framework.core.PrefsStore.getInstance().putBoolean("setting_linecontrol", false);
        press(root, 100);
        // With line control off, the click changes nothing.
        assertTrue(OMService2.getInstance().isPlaying());
        // Unplugging is signalled by ACTION_AUDIO_BECOMING_NOISY, which must pause even with line
        // control off.
        root.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        PlayerHost.until(() -> !OMService2.getInstance().isPlaying());
        // Line control is switched back on so the preference does not stay off.
        com.melnolin.framework.core.PrefsStore.getInstance().putBoolean("setting_linecontrol", true);
    }
}
