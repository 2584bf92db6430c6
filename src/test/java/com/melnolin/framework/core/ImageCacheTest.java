/*
 * Exercises ImageCache's grouping of bitmaps by session id and ImageAsyncLoader's path from
 * download to display. The first test files two bitmaps under sessions 1 and 2 and releases one
 * session. The second serves a 4x4 PNG for a file that does not exist yet and waits until the view
 * shows it. It then checks that the file was written and that the image was filed under the
 * session given to load.
 */
package com.melnolin.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.melnolin.framework.LocalServer;
import com.melnolin.framework.net.ConnectivitySensor;
import com.melnolin.framework.net.NetworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageCacheTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void recyclingASessionReleasesOnlyItsImages() {
        ImageView first = new ImageView(app);
        ImageView second = new ImageView(app);
        Bitmap one = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Bitmap two = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // Each bitmap is stored with its view under its own session id.
        ImageCache.getInstance().putBitmap(1, first, one, true);
        ImageCache.getInstance().putBitmap(2, second, two, true);

        // The return value counts the images released for that session, here 1.
        assertEquals(1, ImageCache.getInstance().recycleBySessionId(1));
        assertTrue(one.isRecycled());
        // The view keeps its BitmapDrawable, but the drawable no longer holds a bitmap after the
        // release.
        assertNull(((BitmapDrawable) first.getDrawable()).getBitmap());
        assertFalse(two.isRecycled());
        // The first call leaves session 2 alone, so it still has its one image to release.
        assertEquals(1, ImageCache.getInstance().recycleBySessionId(2));
    }

    @Test
    public void aMissingFileIsDownloadedThenShown() throws Exception {
        MainThreadPoster.initHandler();
        NetworkManager.getInstance().setSensor(new ConnectivitySensor(app));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        LocalServer server = new LocalServer(ex -> LocalServer.reply(ex, 200, png.toByteArray()));
        File file = new File(app.getCacheDir(), "img/cover.x");
        ImageView view = new ImageView(app);

        // The call is expected to return false here, because the file is missing; the image only
        // appears after the download finishes.
        assertFalse(ImageAsyncLoader.getInstance().load(view, server.url("/cover"), file.getPath(), 3, 9, true));
        assertTrue(LocalServer.await(() -> view.getDrawable() != null));
        assertTrue(file.length() > 0);
        // Releasing session 9 finds exactly one image, which shows that the last argument of load
        // became the session id.
        assertEquals(1, ImageCache.getInstance().recycleBySessionId(9));
        server.stop();
    }
}
