/*
 * Exercises SlidingMenu inside a real Activity with a 500 by 800 layout, one FrameLayout behind it
 * as the menu view and another as the content. The open, opened, close and closed listeners log
 * into calls. settle advances the main looper by 500 ms so animations can finish. Drags are sent
 * as a down, two moves and an up, 50 ms apart.
 */
package com.melnolin.framework.ui.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlidingMenuTest {

    private final List<String> calls = new ArrayList<String>();
    private SlidingMenu menu;
    private View content;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        menu = new SlidingMenu(activity);
        FrameLayout behind = new FrameLayout(activity);
        menu.addView(behind);
        // Called by hand because the menu is built in code, and only inflation would call it
        // otherwise.
        menu.onFinishInflate();
        content = new FrameLayout(activity);
        menu.a(content);
        activity.setContentView(menu, new ViewGroup.LayoutParams(500, 800));
        menu.setOnOpenListener(() -> calls.add("open"));
        menu.setOnOpenedListener(() -> calls.add("opened"));
        menu.setOnCloseListener(() -> calls.add("close"));
        menu.setOnClosedListener(() -> calls.add("closed"));
        // Runs pending main-thread work, including layout, before the first check.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(behind, menu.getMenuView());
    }

    private void settle() {
        // 500 ms of looper time lets any running slide animation finish and its listeners fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void drag(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        // The midpoint move gives the gesture two steps of motion before the release.
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, 100, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, 100, 0));
        settle();
    }

    @Test
    public void openingAndClosingSlideTheContentAndTellTheListeners() {
        menu.c();
        assertEquals("[close, closed]", calls.toString());
        menu.openMenu();
        // Just after openMenu the menu view is already visible, but the menu does not count as
        // opened until the slide settles.
        assertEquals(View.VISIBLE, menu.getMenuView().getVisibility());
        assertFalse(menu.isMenuOpened());
        settle();
        assertTrue(menu.isMenuOpened());
        // The content moves 400 of its 500 px width, leaving a 100 px strip showing on the right.
        assertEquals(400f, content.getTranslationX(), 0);
        menu.closeMenu();
        settle();
        assertFalse(menu.isMenuOpened());
        assertEquals(0f, content.getTranslationX(), 0);
        // Once closed, the menu view is hidden again with INVISIBLE.
        assertEquals(View.INVISIBLE, menu.getMenuView().getVisibility());
        // The earlier close pair stays ahead of the open pair and the close pair in the log.
        assertEquals("[close, closed, open, opened, close, closed]", calls.toString());
    }

    @Test
    public void theTouchModeDecidesWhereADragOpensTheMenu() {
        menu.f(0);
        drag(250, 450); // margin mode: not from the middle
        // 250 is the middle of the 500 px width, far from the left edge.
        assertFalse(menu.isMenuOpened());
        drag(10, 300); // but from the left edge
        assertTrue(menu.isMenuOpened());
        drag(450, 50); // back over the visible content strip
        assertFalse(menu.isMenuOpened());
        menu.f(1);
        // After switching to 1, a drag that starts 100 px in, well past the edge start used
        // earlier, now opens the menu.
        drag(100, 450);
        assertTrue(menu.isMenuOpened());
    }
}
