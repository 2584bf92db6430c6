/*
 * Searches the online service from the search menu and plays a found song. search(String) is the
 * shared entry point for other tests: it waits for hot words, types text, taps the first drop-down
 * suggestion and waits for result rows. The tests check the album tab, a second search from the
 * result page and a search by hot word. Then they play a result, open the lyric view, seek, and
 * read the lyric view's current line by reflection.
 */
package com.melnolin.vc;

import static com.melnolin.vc.Screens.awaitTop;
import static com.melnolin.vc.Screens.click;
import static com.melnolin.vc.Screens.clickRow;
import static com.melnolin.vc.Screens.items;
import static com.melnolin.vc.Screens.rows;
import static com.melnolin.vc.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.melnolin.R;
import com.melnolin.StartTest;
import com.melnolin.core.OMService2;
import com.melnolin.custom.component.PlaySeekbar;
import com.melnolin.framework.ui.UIEventBus;
import com.melnolin.tool.Tool_PlayCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Search the online service, play a found song and follow its lyrics. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Starts the app and searches 晨 as search(String) does. */
    static VCSearchResult search() throws Exception {
        Screens.start();
        // search() starts the app first; search(String) expects an app already started, since the
        // menu uses Screens.act.
        return search("晨");
    }

    /** From the search menu entry: hot words, the first suggestion for typed text, its results. */
    static VCSearchResult search(String typed) throws Exception {
        Screens.menu(R.id.menu_search);
        VCSearchHome home = awaitTop(VCSearchHome.class);
        GridView hot = home.findViewById(R.id.vc_search_home_hotwords);
        // Hot words arrive from the service, so the grid is polled until it has rows.
        StartTest.await(() -> rows(hot) > 0);
        assertTrue(texts(hot), texts(hot).startsWith("晨光\n林晓\n"));

        AutoCompleteTextView input = home.findViewById(R.id.vc_search_home_input);
        // The wait below needs the drop-down, which the widget shows for a focused field.
        input.requestFocus();
        input.setText(typed);
        StartTest.await(() -> input.isPopupShowing());
        // a tap on the first suggestion in the drop-down
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        clickRow(((ListPopupWindow) popup.get(input)).getListView(), 0);
        VCSearchResult result = awaitTop(VCSearchResult.class);
        ListView songs = result.findViewById(R.id.vc_search_result_songs);
        StartTest.await(() -> rows(songs) > 0);
        return result;
    }

    @Test
    public void searchFromHotWordsAndSuggestions() throws Exception {
        VCSearchResult result = search();
        // After the suggestion tap, the result page's input holds the suggestion 晨光, not the typed
        // 晨.
        assertEquals("晨光", ((AutoCompleteTextView) result.findViewById(R.id.vc_search_result_input)).getText().toString());
        ListView songs = result.findViewById(R.id.vc_search_result_songs);
        assertTrue(items(songs, "songname").startsWith("晨光\n"));
        click(R.id.vc_search_result_tab_album);
        ListView albums = result.findViewById(R.id.vc_search_result_albums);
        // The album tab shows the album list and hides the song list.
        assertTrue(albums.isShown() && !songs.isShown());
        assertTrue(items(albums, "albumname"), items(albums, "albumname").contains("晨光"));

        // searching again on the result page, then a hot word from the home page
        ((AutoCompleteTextView) result.findViewById(R.id.vc_search_result_input)).setText("雨季");
        click(R.id.vc_search_result_button);
        StartTest.await(() -> items(songs, "songname").startsWith("雨季\n"));
        click(R.id.vc_search_result_back);
        VCSearchHome home = awaitTop(VCSearchHome.class);
        // Position 1 is the second hot word, which search checked to be 林晓, so the results should
        // be led by that singer.
        clickRow((GridView) home.findViewById(R.id.vc_search_home_hotwords), 1);
        awaitTop(VCSearchResult.class);
        StartTest.await(() -> items(songs, "singername").startsWith("林晓\n"));
    }

    @Test
    public void foundSongPlaysWithSyncedLyrics() throws Exception {
        VCSearchResult result = search();
        clickRow((ListView) result.findViewById(R.id.vc_search_result_songs), 0);
        View bar = (View) UIEventBus.getInstance().findView(R.id.page_play_bar);
        StartTest.await(() -> texts(bar).startsWith("晨光\n林晓"));
        PlayTest.click(bar.findViewById(R.id.play_pause));
        StartTest.await(() -> Tool_PlayCtrl.getInstance().getStatusCode() == 3);

        // the play page's drawer holds the lyric view; the cover shows the lyrics
        PlayTest.click(bar.findViewById(R.id.small_image));
        VCPlayPage page = (VCPlayPage) UIEventBus.getInstance().findView(R.id.page_play);
        View holder = page.findViewById(R.id.sliding_holder);
        // A rightward drag across the holder at y 100, from x 10 to x 300, in four points 200 ms
        // apart.
        PlayTest.touch(holder, 10, 100, 60, 100, 200, 100, 300, 100);
        PlayTest.click(page.findViewById(R.id.voice_lyric_background));
        View lyric = page.findViewById(R.id.voice_record_lyric);
        assertTrue(lyric.isShown());

        // a drag to the middle of the seek bar seeks to 1 s of 2.4 s; a tap plays on, with the line sung then
        PlaySeekbar seek = page.findViewById(R.id.playseekbar);
        float y = seek.getHeight() / 2f;
        PlayTest.touch(seek, 1, y, seek.getWidth() / 4f, y, seek.getWidth() / 2f, y, seek.getWidth() / 2f, y);
        int at = OMService2.getInstance().getPosition();
        // The check allows any position from 1000 ms up to, but not including, 1100 ms.
        assertTrue("at " + at, at >= 1000 && at < 1100);
        // The play_pause click left the song paused; this tap on the bar is expected to play it on
        // from the sought position.
        PlayTest.touch(seek, 1, y, 1, y);
        StartTest.await(() -> "风吹过山岗".equals(line(lyric)));
    }

    static String line(View lyricPage) {
        try {
            // getDeclaredField looks only at the view's own runtime class, not its superclasses,
            // for currentLineText.
            Field f = lyricPage.getClass().getDeclaredField("currentLineText");
            f.setAccessible(true);
            return (String) f.get(lyricPage);
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an AssertionError, so it fails the test like any other
            // assertion.
            throw new AssertionError(e);
        }
    }
}
