/*
 * Drives the sleep timer screen's picker by calling its seek callbacks directly, as a drag would.
 * It then checks the shown text, the stored setting and the bar once the countdown has started.
 */
package com.melnolin.custom.component;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.library.StandIn;
import com.melnolin.vc.VCSettingSleeptimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The sleep timer screen, built as the view registry builds it: dragging its time picker to one
 * minute starts the countdown, which the picker then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    @Test
    public void draggedTimeIsCountedDown() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        VCSettingSleeptimer screen = new VCSettingSleeptimer(activity);
        screen.setLayoutRes(R.layout.vc_setting_sleeptimer);
        SeekDialog picker = (SeekDialog) screen.findViewById(R.id.setting_sleeptimer_seekview);
        // Child 0 of the picker is the time text and child 1 is the bar; the casts fail if that
        // order changes.
        SeekBar bar = (SeekBar) picker.getChildAt(1);
        TextView shown = (TextView) picker.getChildAt(0);
        assertEquals("100:00", shown.getText().toString());

        picker.onStartTrackingTouch(bar);
        // Progress 1 is one minute, which is shown as minutes:seconds, so the text becomes 1:00.
        picker.onProgressChanged(bar, 1, true);
        assertEquals("1:00", shown.getText().toString());
        picker.onStopTrackingTouch(bar);
        try {
            StandIn.await(() -> "0:59".equals(shown.getText().toString()));
            // The stored setting is in seconds, so one minute is kept as 60.
            assertEquals(60, PrefsStore.getInstance().getIntOr("setting_sleeptimer_time", 0));
            assertEquals(0, bar.getProgress());
        } finally {
            // The timer is stopped in finally, so the countdown does not keep running past the
            // test even when an assertion fails.
            screen.stopTimer();
        }
    }
}
