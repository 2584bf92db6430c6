/*
 * Adds twelve words and then repeats one to check the search history's order, uniqueness and
 * ten-entry cap. getHistory returns null while nothing is stored.
 */
package com.melnolin.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melnolin.framework.database.DatabaseManager;
import com.melnolin.framework.database.DbTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search history the search page keeps and its word list shows: newest first, each word once, ten at most. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void newestWordFirstEachOnceTenAtMost() throws Exception {
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        assertNull(HistoryManager.getInstance().getHistory());
        for (int i = 0; i < 12; i++) {
            HistoryManager.getInstance().addHistory("w" + i);
            // The pause keeps each add at a later time, so newest-first order is unambiguous.
            Thread.sleep(2);
        }
        // Re-adding w3 moves it to the front instead of storing it twice.
        HistoryManager.getInstance().addHistory("w3");

        DbTable[] history = HistoryManager.getInstance().getHistory();
        // Traced: newest first is w11 down to w0, and w3 then moves to the front. The ten kept are
        // w3, w11, w10, w9, w8, w7, w6, w5, w4, w2.
        assertEquals(10, history.length);
        assertEquals("w3", history[0].getValue("content"));
        assertEquals("w11", history[1].getValue("content"));
        assertEquals("w2", history[9].getValue("content"));
    }
}
