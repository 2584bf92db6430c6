/*
 * Builds a SwitchButton from an attribute set with switchChecked false, measures it with no size
 * limit and expects a measured size of 96 by 36 pixels.
 */
package com.melnolin.framework.ui.switchbutton;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.melnolin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwitchButtonTest {

    @Test
    public void theSwitchTakesTheSizeOfItsBackgroundPicture() {
        SwitchButton button = new SwitchButton(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.switchChecked, "false").build());
        // UNSPECIFIED is passed as the whole spec, so the size part is 0 and the mode sets no
        // limit; the measured size then comes only from what the view wants.
        button.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(96, button.getMeasuredWidth());
        assertEquals(36, button.getMeasuredHeight());
    }
}
