/*
 * Drives one signed-in session from an online song to my downloads and back to the player. It
 * registers an account, then searches and plays a song. It downloads the song from the play page
 * and waits for it in the finished list. It then points the song host at an unreachable port so
 * the next song's download stays in the downloading tab. That task is deleted through the edit
 * page, and the test checks both the shown list and DownloadManagerHelper's task list. Last, it
 * plays all finished downloads and checks the saved song's id and singer. The play bar and play
 * page views are looked up once and reused after those pages are hidden and shown again.
 */
package com.melnolin.vc;

import static com.melnolin.vc.Screens.awaitTop;
import static com.melnolin.vc.Screens.click;
import static com.melnolin.vc.Screens.clickRow;
import static com.melnolin.vc.Screens.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melnolin.R;
import com.melnolin.StartTest;
import com.melnolin.framework.net.UrlRedirector;
import com.melnolin.framework.ui.UIEventBus;
import com.melnolin.tool.Tool_PlayCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Download the playing online song, see it among my downloads, edit and delete it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void downloadFromThePlayPageThenDeleteInTheEditPage() throws Exception {
        Screens.start();
        // register returns only once the session token status is 0, so the search and download
        // below run signed in.
        MyMusicTest.register("listener@mail.example");
        VCSearchResult result = SearchTest.search("晨");
        clickRow((ListView) result.findViewById(R.id.vc_search_result_songs), 0);
        View bar = (View) UIEventBus.getInstance().findView(R.id.page_play_bar);
        PlayTest.click(bar.findViewById(R.id.play_pause));
        // small_image opens the play page, whose view is then fetched by its id through the UI
        // event bus.
        PlayTest.click(bar.findViewById(R.id.small_image));
        VCPlayPage page = (VCPlayPage) UIEventBus.getInstance().findView(R.id.page_play);
        PlayTest.click(page.findViewById(R.id.ll_playpage_download));
        PlayTest.click(page.findViewById(R.id.imgbtn_playpage_back));

        menu(R.id.menu_mymusic);
        awaitTop(VCMyMusic.class);
        click(R.id.mymusic_action_btn);
        VCMyMusicDownLoad downloads = awaitTop(VCMyMusicDownLoad.class);
        ListView done = downloads.findViewById(R.id.vc_download_done_list);
        // texts puts each TextView on its own line, so this matches a line ending in 晨光 rather
        // than any text containing it.
        StartTest.await(() -> Screens.texts(done).contains("晨光\n"));

        // with the song host out of reach the next one fails and waits among the downloading
        UrlRedirector.setHosts(System.getProperty("melnolin.hosts").replaceAll("tracks\\.example=[^,]*",
                "tracks.example=127.0.0.1:1"));
        PlayTest.click(bar.findViewById(R.id.small_image));
        PlayTest.click(page.findViewById(R.id.imgbtn_playpage_next));
        // Both conditions are needed so the download click below applies to the next song, 远行, not
        // to the one already downloaded.
        StartTest.await(() -> page.findViewById(R.id.ll_playpage_download).isShown() && "远行".equals(
                ((android.widget.TextView) page.findViewById(R.id.txtview_playpage_classify)).getText().toString()));
        PlayTest.click(page.findViewById(R.id.ll_playpage_download));
        PlayTest.click(page.findViewById(R.id.imgbtn_playpage_back));
        ((RadioButton) ((RadioGroup) downloads.findViewById(R.id.vc_download_tabs)).getChildAt(1)).performClick();
        ListView doing = downloads.findViewById(R.id.vc_download_doing_list);
        StartTest.await(() -> Screens.texts(doing).contains("远行"));

        // the edit page: all ticked on entry, deleted on confirm
        click(R.id.vc_download_edit);
        VCMyMusicDownloadEdit edit = awaitTop(VCMyMusicDownloadEdit.class);
        ListView rows = edit.findViewById(R.id.common_listview);
        // Exactly one row: only the failed 远行 task is listed, and the delete below needs no tick
        // because rows start ticked.
        assertEquals(1, Screens.rows(rows));
        click(R.id.common_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_confirm).performClick();
        // settle lets the confirmed deletion run before the row count is read again.
        StartTest.settle();
        assertEquals(0, Screens.rows(rows));
        click(R.id.download_edit_back);
        awaitTop(VCMyMusicDownLoad.class);
        StartTest.await(() -> !Screens.texts(doing).contains("远行"));
        // Checks the download manager's own task list as well as the shown rows.
        assertTrue(com.melnolin.dl.DownloadManagerHelper.getTaskList().isEmpty());

        // played from my downloads, the downloaded song keeps its singer
        click(R.id.vc_download_playall);
        // Waits for the player's current song to carry songid +1001, then reads the singer from
        // that same song record.
        StartTest.await(() -> "+1001".equals(Tool_PlayCtrl.getInstance().getCurrentSong().getValue("songid")));
        assertEquals("林晓", Tool_PlayCtrl.getInstance().getCurrentSong().getValue("singername"));
    }
}
