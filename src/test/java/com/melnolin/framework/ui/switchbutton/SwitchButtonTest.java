/*
 * Builds a SwitchButton from an attribute set with switchChecked false, then checks two things:
 * measuring it gives the size of its background picture, and a tap on the right half sets its
 * private checked field.
 */
package com.melnolin.framework.ui.switchbutton;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import com.melnolin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwitchButtonTest {

    @Test
    public void theSwitchTakesTheSizeOfItsBackgroundPicture() {
        SwitchButton button = new SwitchButton(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.switchChecked, "false").build());
        // UNSPECIFIED in both directions puts no parent limit on the view, so 96 by 36 is its own
        // preferred size.
        button.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(96, button.getMeasuredWidth());
        assertEquals(36, button.getMeasuredHeight());
    }

    @Test
    public void aQuickTapOnTheRightHalfChecksAnUncheckedSwitch() throws Exception {
        SwitchButton button = new SwitchButton(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.switchChecked, "false").build());
        // x 80 is right of 48, the middle of the 96-pixel width, and both events carry time 0, so
        // this is the quickest possible tap on the right half.
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 80, 10, 0));
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 80, 10, 0));
        // The checked state is read by reflection from the private field, so renaming that field
        // breaks this test.
        Field checked = SwitchButton.class.getDeclaredField("checked");
        checked.setAccessible(true);
        assertEquals(true, checked.get(button));
    }
}
