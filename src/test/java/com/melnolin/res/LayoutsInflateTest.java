/*
 * Inflates every layout id declared in R.layout under a Robolectric activity. Each inflation that
 * throws is recorded by field name and exception rather than ending the loop, so one assertion
 * reports every broken layout at once.
 */
package com.melnolin.res;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.melnolin.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Every layout under res/layout inflates, custom views included.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<String>();
        // getFields yields the public static int ids, and getInt(null) reads each static value
        // without an instance.
        for (Field field : R.layout.class.getFields()) {
            try {
                // A parent is passed with attachToRoot false so the root element's layout params
                // can be resolved without attaching the view.
                inflater.inflate(field.getInt(null), new FrameLayout(activity), false);
            } catch (RuntimeException e) {
                failed.add(field.getName() + ": " + e);
            }
        }
        // The list's toString is the failure message, naming each failing layout.
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
