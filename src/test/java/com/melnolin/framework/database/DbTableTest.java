/*
 * Tests DbTable rows written through DatabaseManager and rows produced by JsonDataParser. The
 * first test writes one infohistory row twice under the same key, with a quoted value, and reads
 * it back. The second parses JSON whose keys name result arrays and checks that each array becomes
 * rows of its table.
 */
package com.melnolin.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.melnolin.framework.core.JsonDataParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbTableTest {

    @Test
    public void replaceRowKeepsOneRowPerKeyAndQuotesSurvive() {
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        DbTable row = new DbTable("infohistory");
        // The apostrophe must survive SQL building, and the read-back shows that this column's
        // value is also the row's key.
        row.setValue("content", "it's");
        row.setValue("time", "1");
        assertTrue(DatabaseManager.replaceRow(row));
        row.setValue("time", "2");
        // The null entry in the array is tolerated, and replacing under the same key changes time
        // to 2 instead of adding a row.
        assertTrue(DatabaseManager.replaceRows(new DbTable[] { row, null }));

        // A count of one proves the two writes left a single row for the key.
        Cursor cursor = DatabaseManager.rawQuery2(row.selectAllSql());
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        DbTable read = new DbTable("infohistory");
        read.fillFromCursor(cursor);
        cursor.close();
        assertEquals("it's", read.currentKey);
        assertEquals("2", read.getValue("time"));
    }

    @Test
    public void jsonArraysBecomeRowsOfTheirApiTable() {
        JsonDataParser parser = new JsonDataParser(
                "{\"101\":[{\"songid\":\"5\",\"songname\":\"A\"}],\"ret\":[{\"pname\":\"x\",\"pvalue\":\"API0000\"}]}");
        assertTrue(parser.parse());
        DbTable song = parser.getData("101")[0];
        assertEquals("infosong", song.tableName);
        assertEquals("5", song.currentKey);
        // A column missing from the JSON reads as an empty string, not null.
        assertEquals("", song.getValue("singername"));
        assertEquals("API0000", parser.getData("ret")[0].getValue("pvalue"));
        // Parsing fails when the 101 key holds an object instead of an array.
        assertFalse(new JsonDataParser("{\"101\":{}}").parse());
    }
}
