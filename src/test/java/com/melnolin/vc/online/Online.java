package com.melnolin.vc.online;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melnolin.ActRoot;
import com.melnolin.R;
import com.melnolin.framework.ui.ParamStack;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.framework.ui.UIEventBus;
import com.melnolin.stubserver.StubServer;
import com.melnolin.tool.SlidingMenuHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The app started as the launcher starts it, against the stand-in service, and ways to wait for it. */
public class Online {

    /** For @BeforeClass: the stand-in on a free port, named to the app by the setting it reads at start. */
    public static void standIn() throws Exception {
        if (System.getProperty("melnolin.hosts") == null) {
            System.setProperty("melnolin.hosts", StubServer.hostsSetting(StubServer.start(0)));
        }
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** Starts ActRoot and goes past the splash and the first-run guide to the main window. */
    public static ActRoot start() throws Exception {
        // the bus and the page stack are static: a fresh bus for each start under test
        Field bus = UIEventBus.class.getDeclaredField("_this");
        bus.setAccessible(true);
        bus.set(null, bus.getType().getDeclaredConstructor().newInstance());
        ParamStack.clear();
        // the SD card is in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        ActivityController<ActRoot> c = Robolectric.buildActivity(ActRoot.class).setup();
        ActRoot act = c.get();
        c.windowFocusChanged(true);
        ViewPager guide = act.findViewById(R.id.id_vp_start);
        await(() -> guide.getAdapter() != null);
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        settle();
        for (int i = 0; i < guide.getChildCount(); i++) {
            if (guide.getChildAt(i).hasOnClickListeners()) guide.getChildAt(i).performClick();
        }
        settle();
        return act;
    }

    /** Opens the sliding menu from the page's menu button and picks the entry. */
    public static void menu(ActRoot act, int entry) throws InterruptedException {
        SlidingMenuHelper.openMenu();
        settle();
        click(act.findViewById(entry));
    }

    /** A view of the page on top. */
    public static View v(int id) {
        return ((View) page(top())).findViewById(id);
    }

    public static void type(int id, String text) {
        ((EditText) v(id)).setText(text);
    }

    /** The page on top of the main panel's stack. */
    public static int top() {
        Object[] top = ParamStack.peek();
        return top == null ? 0 : Integer.parseInt(((UIEvent) top[0]).param1);
    }

    @SuppressWarnings("unchecked")
    public static <T> T page(int id) {
        return (T) UIEventBus.getInstance().findView(id);
    }

    /** Clicks the view and waits until the page is on top and the bus has gone quiet. */
    public static void click(View v) throws InterruptedException {
        assertTrue(v.performClick());
        settle();
    }

    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper until the condition holds; 10 s at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public static String tree(View v) {
        StringBuilder sb = new StringBuilder();
        print(v, "", sb);
        return sb.toString();
    }

    static void print(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        out.append(indent).append(v.getClass().getSimpleName());
        try {
            out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
        } catch (RuntimeException e) {
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" \"").append(((TextView) v).getText()).append('"');
        }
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
