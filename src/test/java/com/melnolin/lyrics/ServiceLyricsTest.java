/*
 * Requests lyrics end to end. SongInfoModel asks for a song's content and reports the outcome
 * through DataModelListener, LyricParser turns that text into lines, and LyricController pushes
 * position data to a bound listener that forwards it to VCPlayLyricPage. The steps have to run in
 * that order, because the controller reads whatever the parser last kept. The second test passes
 * parsed lines to LyricHelper.splitSentences to check how lines are broken into rows that fit a
 * width.
 */
package com.melnolin.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.melnolin.datamodel.SongInfoModel;
import com.melnolin.framework.datamodel.DataModelListener;
import com.melnolin.library.StandIn;
import com.melnolin.tool.ConfigManager;
import com.melnolin.vc.VCPlayLyricPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A song's lyrics as the lyric screen (VCPlayLyricView) gets them: asked of the service by song id,
 * parsed from the text and followed by the lyric page as the playing position moves.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceLyricsTest {

    @Test
    public void songLyricsFollowThePlayingPosition() throws Exception {
        // Started before the request so that something is there to answer it.
        StandIn.start();
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Display settings are set up from the activity before the lyric page is created.
        ConfigManager.getInstance().initDisplay(activity);
        // ret stays 0 until the listener fires, which is the condition await waits on.
        int[] result = {0};
        SongInfoModel request = new SongInfoModel("111", "1001", new DataModelListener() {
            @Override
            public void onDataChanged(int action, int taskId, int ret) {
                result[0] = ret;
            }
        });
        request.requestLoad(1073741824, 0);
        StandIn.await(() -> result[0] != 0);
        assertEquals(DataModelListener.RET_SUCCESS, result[0]);

        String content = request.getItem(0).getValue("content");
        // The content is encoded back to GBK bytes because the parser reads a byte stream.
        assertTrue(LyricParser.getInstance().parse(new ByteArrayInputStream(content.getBytes("GBK")), false));
        VCPlayLyricPage page = new VCPlayLyricPage(activity, null);
        // Laid out at 480x320 to match the bitmap it is drawn into.
        page.layout(0, 0, 480, 320);
        List<LyricData> shown = new ArrayList<LyricData>();
        // Every update is recorded before it reaches the page, so the test sees exactly what the
        // page got.
        LyricController.getInstance().bindPage(data -> {
            shown.add(data);
            page.onLyricDataChanged(data);
        });
        LyricController.getInstance().seek(1300);
        page.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));

        // After the seek to 1300, the latest data holds the current line, and even the first
        // update already counts all four lines.
        assertEquals("我们向前走", shown.get(shown.size() - 1).getCurrentLine().getText());
        assertEquals(4, shown.get(0).getLineCount());
    }

    @Test
    public void longLinesWrapAtTheLastSpaceThatFits() throws Exception {
        LyricParser.getInstance().parse(new ByteArrayInputStream(
                "[00:01.00]aaa bbb ccc\n[00:02.00]\n[00:03.00]dddddd\n".getBytes("GBK")), false);
        Paint paint = new Paint();
        // The width of "aaa bbb c" is too narrow for the whole first line but wide enough for
        // "dddddd".
        int space = (int) paint.measureText("aaa bbb c");
        // buildData at position 0 gives splitSentences every parsed line.
        List<LyricHelper.LyricSentence> rows = new LyricHelper().splitSentences(
                LyricController.buildData(LyricParser.getInstance().getLines(), 0), space, paint);

        // The break falls at the last space that fits, and the space stays at the end of the first
        // row. The empty lyric line remains an empty row, and "dddddd" fits on one row.
        assertEquals("aaa bbb |ccc||dddddd", rows.get(0).getText() + "|" + rows.get(1).getText() + "|"
                + rows.get(2).getText() + "|" + rows.get(3).getText());
        assertEquals(2, rows.get(3).getLineIndex());
    }
}
