/*
 * Runs ConfigManager and DeviceActivator directly, in the order ActRoot.initMainUi schedules them.
 * Both run against StandIn, which setUp starts before the activity, DatabaseManager and the
 * display config are prepared. The first test expects a DID starting with "D" and waits until
 * Tool_Log's timer exists and infolog is empty again. The second shows that before activation, log
 * calls store nothing and createBaseLog returns null. rows counts a table's rows with a raw
 * select.
 */
package com.melnolin.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.database.DatabaseManager;
import com.melnolin.library.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The background work as ActRoot.initMainUi starts it: the config file read at start, then the
 * scheduled tasks in their order (device info, activation, which logs the app start), the log
 * entry leaving the database once the log server took it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    Activity activity;

    @Before
    public void setUp() {
        StandIn.start();
        activity = Robolectric.setupActivity(Activity.class);
        DatabaseManager.init(activity);
        ConfigManager.getInstance().initDisplay(activity);
    }

    @Test
    public void deviceIsActivatedAndItsStartLogged() {
        // The config read runs before activation, matching the scheduled order.
        ConfigManager.getInstance().run();
        DeviceActivator.getInstance().run();

        assertTrue(PrefsStore.getInstance().getString("DID").startsWith("D"));
        // An empty infolog with the timer set means the start entry was written and then removed
        // once sent.
        StandIn.await(() -> Tool_Log.timer != null && rows("infolog") == 0);
    }

    @Test
    public void nothingIsLoggedBeforeActivation() {
        Tool_Log.getInstance().logAppStart();
        Tool_Log.getInstance().logPageView("1");

        // Without activation there is no base log, so no entries are written.
        assertNull(Tool_Log.getInstance().createBaseLog());
        assertEquals(0, rows("infolog"));
    }

    static int rows(String table) {
        // The table name is concatenated into the SQL; the cursor is closed after counting.
        Cursor c = DatabaseManager.rawQuery2("select * from " + table);
        int n = c.getCount();
        c.close();
        return n;
    }
}
