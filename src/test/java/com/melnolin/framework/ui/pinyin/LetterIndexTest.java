/*
 * Checks how CharacterListView maps a list position to the index letter whose range holds it, and
 * what PinyinDictionary returns for a character. The letters start at 0, 5 and 12, so positions 0
 * to 4 belong to A, 5 to 11 to B, and 12 onward to C.
 */
package com.melnolin.framework.ui.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LetterIndexTest {

    @Test
    public void theListPositionSelectsTheLetterWhoseRangeHoldsIt() {
        CharacterListView index = new CharacterListView(RuntimeEnvironment.getApplication());
        index.setItems(new LetterItem[] { new LetterItem("A", 0), new LetterItem("B", 5),
                new LetterItem("C", 12) });
        index.dirty = false;
        index.updateSelectedIndex(0); // the first position 0 is skipped once
        assertEquals(-1, index.selectedIndex);
        // 7 lies between 5 and 12, so B at index 1 is selected.
        index.updateSelectedIndex(7);
        assertEquals(1, index.selectedIndex);
        // 20 is past the last start, 12, so C at index 2 is selected.
        index.updateSelectedIndex(20);
        assertEquals(2, index.selectedIndex);
        index.updateSelectedIndex(7);
        assertEquals(1, index.selectedIndex);
        // Moving back to 3 falls below B's start at 5 and returns to A.
        index.updateSelectedIndex(3);
        assertEquals(0, index.selectedIndex);
    }

    @Test
    public void charactersReadFromTheDictionaryAndThoseWithoutAReading() {
        assertTrue(PinyinDictionary.loadDictionary(RuntimeEnvironment.getApplication()));
        // A character with a dictionary entry gives its reading with a tone digit.
        assertEquals("yi1", new String(PinyinDictionary.getPinyin('\u4e00')));
        // A character without a reading comes back as zz followed by the character itself.
        assertEquals("zz\u5159", new String(PinyinDictionary.getPinyin('\u5159')));
        // A Latin letter comes back unchanged.
        assertEquals("b", new String(PinyinDictionary.getPinyin('b')));
    }
}
