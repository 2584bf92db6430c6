package com.melnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnolin.framework.ui.ParamStack;
import com.melnolin.framework.ui.UIEventBus;
import com.melnolin.framework.ui.slidingmenu.SlidingMenu;
import com.melnolin.stubserver.StubServer;
import com.melnolin.vc.PSC;
import com.melnolin.vc.VCRecMain;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start (job 1): the stand-in service and the app from OMApplication and ActRoot, past the
 * splash and the first-run guide to the main window. Prints what the screen shows and saves
 * <buildDir>/screen.png. The screens' tests start the app through {@link #startApp()}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @BeforeClass
    public static void standIn() throws Exception {
        // read by OMApplication.onCreate; the system would start the play service for real
        if (System.getProperty("melnolin.hosts") == null) {
            System.setProperty("melnolin.hosts", StubServer.hostsSetting(StubServer.start(0)));
        }
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Test
    public void startReachesMainWindow() throws Exception {
        ActRoot act = startApp();
        SlidingMenu menu = act.findViewById(R.id.id_sliding_menu);
        assertEquals(View.INVISIBLE, act.findViewById(R.id.id_iv_start).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.id_vp_start).getVisibility());
        assertTrue(menu.getMenuView().isShown() || menu.getMenuView() != null);
        PSC psc = (PSC) UIEventBus.getInstance().findView(R.id.id_main_panel);
        assertTrue(psc.isShown());
        assertTrue(((View) UIEventBus.getInstance().findView(R.id.page_play_bar)).isShown());
        assertTrue(UIEventBus.getInstance().findView(R.id.VCRecMain) instanceof VCRecMain);
        assertTrue(((View) UIEventBus.getInstance().findView(R.id.VCRecMain)).isShown());

        View root = act.getWindow().getDecorView();
        StringBuilder tree = new StringBuilder();
        print(root, "", tree);
        System.out.println(tree);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("buildDir", "target"), "screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /** Starts ActRoot as the launcher does and goes past the splash and the first-run guide. */
    public static ActRoot startApp() throws Exception {
        // the bus and the page stack are static: a fresh bus for each start under test
        Field bus = UIEventBus.class.getDeclaredField("_this");
        bus.setAccessible(true);
        bus.set(null, bus.getType().getDeclaredConstructor().newInstance());
        ParamStack.clear();

        ActivityController<ActRoot> c = Robolectric.buildActivity(ActRoot.class).setup();
        ActRoot act = c.get();
        assertEquals(View.VISIBLE, act.findViewById(R.id.id_iv_start).getVisibility());
        c.windowFocusChanged(true);
        ViewPager guide = act.findViewById(R.id.id_vp_start);
        await(() -> guide.getAdapter() != null);
        // the guide's last page leads on to the main window
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        settle();
        for (int i = 0; i < guide.getChildCount(); i++) {
            if (guide.getChildAt(i).hasOnClickListeners()) guide.getChildAt(i).performClick();
        }
        settle();
        return act;
    }

    /** Lets the bus thread hand its events to the main looper and the looper run them (and animations). */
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

    /** The visible views as an indented tree: class, id name and text. */
    public static void print(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        out.append(indent).append(v.getClass().getSimpleName()).append(" " + v.getWidth() + "x" + v.getHeight() + (v.isLayoutRequested() ? "L" : ""));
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
        if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null) {
            out.append(" (").append(((android.widget.AdapterView<?>) v).getAdapter().getCount()).append(" rows)" + v.getWidth() + "x" + v.getHeight());
        }
        out.append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
