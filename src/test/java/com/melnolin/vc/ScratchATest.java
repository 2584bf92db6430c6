package com.melnolin.vc;

import static com.melnolin.vc.Screens.*;

import android.view.View;

import com.melnolin.R;
import com.melnolin.StartTest;
import com.melnolin.framework.ui.UIEventBus;
import com.melnolin.tool.Tool_PlayCtrl;
import com.melnolin.core.OMService2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchATest {
    static void st(String l) {
        System.out.println("### " + l + " status=" + Tool_PlayCtrl.getInstance().getStatusCode() + " cur=" + (Tool_PlayCtrl.getInstance().getCurrentSong() == null ? null : Tool_PlayCtrl.getInstance().getCurrentSong().getValue("songname")) + " conn=" + OMService2.getInstance().isConnected());
        View bar = (View) UIEventBus.getInstance().findView(R.id.page_play_bar);
        System.out.println(texts(bar).replace('\n', '|'));
    }
    @Test
    public void explore() throws Exception {
        VCMyMusicNSong local = scanned();
        st("scanned");
        clickRow(R.id.list_myapp_song, 0);
        for (int i = 0; i < 5; i++) StartTest.settle();
        st("row0");
        View bar = (View) UIEventBus.getInstance().findView(R.id.page_play_bar);
        bar.findViewById(R.id.play_pause).performClick();
        for (int i = 0; i < 5; i++) StartTest.settle();
        st("pause");
        bar.findViewById(R.id.play_pause).performClick();
        for (int i = 0; i < 5; i++) StartTest.settle();
        st("resume");
        bar.findViewById(R.id.next_one).performClick();
        for (int i = 0; i < 5; i++) StartTest.settle();
        st("next");
        bar.findViewById(R.id.small_image).performClick();
        for (int i = 0; i < 5; i++) StartTest.settle();
        View page = (View) UIEventBus.getInstance().findView(R.id.page_play);
        StringBuilder sb = new StringBuilder(); StartTest.print(page, "", sb); System.out.println("PAGE shown=" + page.isShown() + "\n" + sb);
    }
}
