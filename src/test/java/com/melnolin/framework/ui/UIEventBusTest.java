/*
 * Builds two page classes from ViewRegistry tables, hosts one of them in an FVCBase container and
 * posts UIEvents through UIEventBus. Each page checks that it is on the main looper and records
 * its label, the event type, code and tag in the shared EVENTS list. The expected log shows which
 * page each posted event reached, given the type and code rows handed to the registry.
 */
package com.melnolin.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.melnolin.framework.LocalServer;
import com.melnolin.framework.core.MainThreadPoster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens built from the registry tables, placed into their containers and told of events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UIEventBusTest {

    /**
     * Static so that pages built by the registry, which the test never holds directly, can still
     * write to it.
     */
    static final List<String> EVENTS = new ArrayList<String>();

    public static class PageA extends LVCBase {
        public PageA(Context context) {
            super(context);
        }

        @Override
        public void onEvent(UIEvent evt) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            // getLabel gives the simple class name here, PageA or PageB, as the assertion on the
            // bus lookup shows.
            EVENTS.add(getLabel() + " " + evt.type + "/" + evt.code + " " + evt.tag);
        }
    }

    /**
     * Keeps PageA's recording, so in the log only its label tells it apart.
     */
    public static class PageB extends PageA {
        public PageB(Context context) {
            super(context);
        }
    }

    @Test
    public void registeredPagesArePlacedAndHearOnlyTheirEvents() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainThreadPoster.initHandler();
        ViewRegistry registry = new ViewRegistry();
        UIEventBus bus = UIEventBus.getInstance();
        bus.setRegistry(registry);
        // Page 11 has code -1 and page 12 has code 3 under type 500; the log shows PageA taking
        // codes 7 and 3 and PageB only code 3.
        registry.init(context,
                new Object[][] { { 11, 1, 0, PageA.class, null, null }, { 12, 1, 0, PageB.class, null, null } },
                new Object[][] { { 11, 500, -1 }, { 12, 500, 3 } },
                new Object[0][]);
        assertEquals("PageB", bus.findView(12).getLabel());

        // a container whose id names a registered page hosts that page
        FVCBase container = new FVCBase(context);
        container.setId(11);
        // The second attach must not add the page again, leaving one child.
        container.attach();
        container.attach();
        assertEquals(1, container.getChildCount());
        assertSame(bus.findView(11), container.getChildAt(0));

        bus.start3();
        // No page is registered for type 501, so this event adds nothing to the log.
        bus.post(new UIEvent(501, 3));
        UIEvent any = new UIEvent(500, 7);
        any.tag = "t";
        bus.post(any);
        bus.post(new UIEvent(500, 3));
        // Delivery is asynchronous, so the test waits for three entries before it compares their
        // order.
        assertTrue(LocalServer.await(() -> EVENTS.size() == 3));
        assertEquals("[PageA 500/7 +t, PageA 500/3 +null, PageB 500/3 +null]", EVENTS.toString());
    }
}
