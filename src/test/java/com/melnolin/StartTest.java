/*
 * Drives the app in Robolectric from launch to the main window and checks the sliding menu and its
 * search entry. startApp builds ActRoot, waits for the first-run guide's adapter and clicks
 * through the guide's last page. settle and await run the main looper in small steps with short
 * real sleeps, so work posted from other threads gets in. show and print write the visible view
 * tree to standard output; the screenshot relies on the native graphics mode set on the class.
 */
package com.melnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnolin.framework.ui.UIEventBus;
import com.melnolin.framework.ui.slidingmenu.SlidingMenu;
import com.melnolin.vc.PSC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start: the stand-in service and the app from OMApplication and ActRoot, past the
 * splash and the first-run guide to the main window. Prints what the screen shows and saves
 * <buildDir>/screen.png. The screens' tests start the app through {@link #startApp()}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startReachesMainWindow() throws Exception {
        ActRoot act = startApp();
        // past the splash and the guide: the main panel with the default page and the play bar
        assertEquals(View.INVISIBLE, act.findViewById(R.id.id_iv_start).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.id_vp_start).getVisibility());
        // The views are fetched from UIEventBus by id and cast; isShown also needs every parent
        // visible, so a page inside a hidden panel fails here.
        assertTrue(((PSC) UIEventBus.getInstance().findView(R.id.id_main_panel)).isShown());
        assertTrue(((View) UIEventBus.getInstance().findView(R.id.VCRecMain)).isShown());
        assertTrue(((View) UIEventBus.getInstance().findView(R.id.page_play_bar)).isShown());
        show(act, "the main window", "screen.png");

        // the page's menu button slides the menu out
        act.findViewById(R.id.button_left_menu_rec).performClick();
        // settle follows every click, since the slide and the resulting UI events run on the main
        // looper.
        settle();
        SlidingMenu menu = act.findViewById(R.id.id_sliding_menu);
        assertTrue(menu.isMenuOpened() && menu.getMenuView().isShown());
        show(act, "the sliding menu", "screen-menu.png");

        // the exit question left with back: the menu's entries still open their pages
        act.findViewById(R.id.menu_exit).performClick();
        settle();
        ShadowDialog.getLatestDialog().cancel();
        act.findViewById(R.id.menu_search).performClick();
        settle();
        assertTrue(((View) UIEventBus.getInstance().findView(R.id.VCSearchHome)).isShown());
    }

    /** Prints the window's visible views and saves a screenshot in the build directory. */
    static void show(ActRoot act, String title, String file) throws Exception {
        View root = act.getWindow().getDecorView();
        StringBuilder tree = new StringBuilder();
        print(root, "", tree);
        System.out.println("== " + title + ":\n" + tree);
        // The bitmap is sized from the laid-out decor view; a width or height of 0 would make
        // createBitmap throw, so show needs a window that has been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The buildDir system property gives the folder, else target relative to the working
        // folder; an existing file of that name is overwritten.
        File png = new File(System.getProperty("buildDir", "target"), file);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /** Starts ActRoot as the launcher does and goes past the splash and the first-run guide. */
    public static ActRoot startApp() throws Exception {
        // setup takes the activity through create, start, resume and visible; the splash is
        // checked before window focus is given.
        ActivityController<ActRoot> c = Robolectric.buildActivity(ActRoot.class).setup();
        ActRoot act = c.get();
        assertEquals(View.VISIBLE, act.findViewById(R.id.id_iv_start).getVisibility());
        c.windowFocusChanged(true);
        ViewPager guide = act.findViewById(R.id.id_vp_start);
        // The guide's adapter is not set at once, so the looper is run until it is.
        await(() -> guide.getAdapter() != null);
        // the guide's last page leads on to the main window
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        settle();
        // Every child with a click listener is clicked, whichever page it belongs to, since the
        // pager can keep neighbouring pages as children.
        for (int i = 0; i < guide.getChildCount(); i++) {
            if (guide.getChildAt(i).hasOnClickListeners()) guide.getChildAt(i).performClick();
        }
        settle();
        return act;
    }

    /** Puts the device on Wi-Fi (Robolectric's network has no type name, which the app reads). */
    public static void onWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
    }

    /** Lets the bus thread hand its events to the main looper and the looper run them (and animations). */
    public static void settle() throws InterruptedException {
        // Eight rounds of a 5 ms sleep and 50 ms of looper time: about 40 ms of real time and 400
        // ms of looper time in all.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper until the condition holds; 10 s at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The limit is wall-clock time, so a condition that never holds fails after 10 s with the
        // message instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The visible views as an indented tree: class, id name and text. */
    public static void print(View v, String indent, StringBuilder out) {
        // A view that is not VISIBLE is left out together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        out.append(indent).append(v.getClass().getSimpleName());
        // Only ids whose top byte is 0x7f, app resources, or 0x01, framework resources, are looked
        // up by name; other ids are skipped, and a lookup that still fails is caught below.
        if ((v.getId() >>> 24) == 0x7f || (v.getId() >>> 24) == 0x01) {
            try {
                out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                // an id without a name
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" \"").append(((TextView) v).getText()).append('"');
        }
        // AdapterViews with an adapter show its row count, so a list with 12 entries prints (12
        // rows).
        if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null) {
            out.append(" (").append(((android.widget.AdapterView<?>) v).getAdapter().getCount()).append(" rows)");
        }
        out.append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
