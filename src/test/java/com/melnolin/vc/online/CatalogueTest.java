/*
 * Calls Online.start, then drives the recommendation, artist, ranking and radio screens by
 * clicking views and tapping list rows through Online's static helpers. It asserts which page is
 * on top and which song or radio Tool_PlayCtrl reports. The helpers text, playing and rows turn
 * page state into plain values, so each Online.await condition is a short lambda. Each test goes
 * in screen order, because later steps use the pages that earlier clicks opened.
 */
package com.melnolin.vc.online;

import static com.melnolin.vc.online.Online.click;
import static com.melnolin.vc.online.Online.menu;
import static com.melnolin.vc.online.Online.row;
import static com.melnolin.vc.online.Online.tap;
import static com.melnolin.vc.online.Online.top;
import static com.melnolin.vc.online.Online.v;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnolin.ActRoot;
import com.melnolin.R;
import com.melnolin.tool.Tool_PlayCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The online catalogue: recommendations, artists, rankings and radio, from the stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static String playing() {
        // Returns null when there is no current song, so callers write "1005".equals(playing())
        // instead of calling equals on the result.
        return Tool_PlayCtrl.getInstance().getCurrentSong() == null ? null
                : Tool_PlayCtrl.getInstance().getCurrentSong().getValue("songid");
    }

    static int rows(ListView list) {
        // Counts only data rows by subtracting headers and footers. A list with no adapter yet
        // counts as 0, so a row-count condition can be checked before the adapter is set.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The songs' list of the playlist or album page on top, from its play-all row. */
    static void playAllOfDetail() throws InterruptedException {
        // The song list is the first child of the pull-to-refresh container. The count must pass 2
        // before row 1's play-all view is clicked.
        ListView songs = (ListView) ((android.view.ViewGroup) v(R.id.gedan_pullrefreshlist)).getChildAt(0);
        Online.await(() -> songs.getCount() > 2);
        click(row(songs, 1, R.id.ll_rec_gedan_allplay));
    }

    @Test
    public void recommendedSinglesPlaylistsAndAlbums() throws Exception {
        Online.start();
        Online.await(() -> text((View) Online.page(R.id.VCRecMain), R.id.banner_title).equals("清晨"));

        click(v(R.id.button_square_rec));
        ListView singles = (ListView) v(R.id.vrsListView);
        Online.await(() -> rows(singles) == 4);
        // Tapping row 1 of the singles is expected to make song 1005 current.
        tap(singles, 1);
        Online.await(() -> "1005".equals(playing()));
        // the batch page starts with every single ticked
        click(v(R.id.vrsEdit));
        assertEquals(R.id.VCCommonEdit, top());
        Online.await(() -> rows((ListView) v(R.id.play_listView)) == 4);
        // Play on the batch page is expected to start at song 1001.
        click(v(R.id.playbtn));
        Online.await(() -> "1001".equals(playing()));
        // These two clicks unwind the pages opened above before the playlist button is clicked.
        click(v(R.id.backBtn));
        click(v(R.id.vrsFinger));

        click(v(R.id.button_gedan_rec));
        Online.await(() -> rows((ListView) v(R.id.mainmenu_list_listview)) == 3);
        tap((ListView) v(R.id.mainmenu_list_listview), 1);
        assertEquals(R.id.rec_gedan_detail_list_item, top());
        assertEquals("深夜", text((View) Online.page(top()), R.id.text_gedan_name));
        playAllOfDetail();
        Online.await(() -> "1006".equals(playing()));
        click(v(R.id.button_detail_back));
        click(v(R.id.mainmenu_list_header_left_button));

        click(v(R.id.button_album_rec));
        Online.await(() -> rows((ListView) v(R.id.mainmenu_list_listview)) == 3);
        // Row 2 opens the album detail, which uses the same play-all helper as the playlist page.
        tap((ListView) v(R.id.mainmenu_list_listview), 2);
        assertEquals(R.id.recommend_singer_album_list_item, top());
        assertEquals("Blue Hour", text((View) Online.page(top()), R.id.text_gedan_name));
        playAllOfDetail();
        Online.await(() -> "1008".equals(playing()));
    }

    @Test
    public void artistsByCategoryAndTheirSongsAlbumsAndInfo() throws Exception {
        ActRoot act = Online.start();
        menu(act, R.id.menu_artist);
        // the first tab, Chinese artists
        View chinese = (View) Online.page(R.id.list_artist_chinese);
        ListView all = (ListView) chinese.findViewById(R.id.listview_artist);
        Online.await(() -> rows(all) == 3);
        // the third button, women (the first, with the group icon, is groups; the second men)
        click(chinese.findViewById(R.id.layout_item_3));
        assertEquals(R.id.VCArtistList, top());
        ListView women = (ListView) v(R.id.listview_artist_list);
        Online.await(() -> rows(women) == 1);
        tap(women, 0);
        assertEquals(R.id.VCRecArtistDetail, top());
        assertEquals("苏雨", text((View) Online.page(top()), R.id.artist_detail_txt));
        View index = (View) Online.page(R.id.VCRecArtistDetailIndex);
        // The wait compares the full song-count label, not just the number.
        Online.await(() -> text(index, R.id.singer_song_count_tv).equals("歌曲：2首"));

        click(v(R.id.artist_detail_tab_album));
        ListView albums = (ListView) Online.page(R.id.VCRecArtistDetailAlbum);
        Online.await(() -> rows(albums) == 1);
        click(v(R.id.artist_detail_tab_info));
        View info = (View) Online.page(R.id.VCRecArtistDetailInfo);
        Online.await(() -> !text(info, R.id.scrollview_text).isEmpty());

        // the recommended artists lead to the same page
        menu(act, R.id.menu_recommend);
        click(v(R.id.button_artist_rec));
        ListView recommended = (ListView) v(R.id.artist_list);
        Online.await(() -> rows(recommended) == 4);
        // Row 3, the fourth recommended artist, opens the same detail page; artist_detail_txt
        // shows which artist it is.
        tap(recommended, 3);
        assertEquals("Sakura", text((View) Online.page(top()), R.id.artist_detail_txt));
    }

    @Test
    public void rankingSongsAndRadio() throws Exception {
        ActRoot act = Online.start();
        menu(act, R.id.menu_rank);
        ListView ranks = (ListView) v(R.id.rank_list);
        Online.await(() -> rows(ranks) == 4);
        tap(ranks, 2);
        assertEquals(R.id.VCRankSong, top());
        assertEquals("热歌榜", text((View) Online.page(top()), R.id.rank_txt));
        ListView songs = (ListView) v(R.id.rank_list);
        // The ranking list and the song page's list share R.id.rank_list, and six rows here
        // against four there tells them apart.
        Online.await(() -> rows(songs) == 6);
        click(v(R.id.rank_addall));
        Online.await(() -> "1001".equals(playing()));

        // the header row opens the fixed ranking
        click(v(R.id.rank_back));
        // Row 0 is clicked on its rank_header view rather than tapped as a list row.
        click(row((ListView) v(R.id.rank_list), 0, R.id.rank_header));
        assertEquals("示例综合排行榜", text((View) Online.page(top()), R.id.rank_txt));
        ListView headerSongs = (ListView) v(R.id.rank_list);
        Online.await(() -> rows(headerSongs) == 4);
        click(v(R.id.rank_addall));
        Online.await(() -> "1002".equals(playing()));

        menu(act, R.id.menu_radio);
        // The null check comes first, so isShown is never called on a missing view.
        Online.await(() -> act.findViewById(R.id.layRadioTwo) != null && act.findViewById(R.id.layRadioTwo).isShown());
        click(act.findViewById(R.id.layRadioTwo));
        Online.await(() -> Tool_PlayCtrl.getInstance().getRadioInfo() != null);
        // Starting radio 602 is expected to leave 1002 as the current song, the id the header
        // ranking started.
        assertEquals("602", Tool_PlayCtrl.getInstance().getRadioInfo().getValue("radioid"));
        assertEquals("1002", playing());
    }
}
