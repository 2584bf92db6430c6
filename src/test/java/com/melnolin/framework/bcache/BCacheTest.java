/*
 * Drives BCacheImageView and BCacheScrollListener against a local HTTP server that logs each
 * requested path and answers every request with the same 3x3 PNG. The test class itself is the
 * CacheCallbacks and CacheManagerProvider given to the views. It therefore decides each row's url,
 * file path and releasability, and every view shares its one BCacheManager. Counting the logged
 * requests shows whether an image came from the network or from its file or memory. A scroll
 * listener in the fling state keeps a load waiting until the list goes idle.
 */
package com.melnolin.framework.bcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.AbsListView;

import com.melnolin.framework.LocalServer;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.net.ConnectivitySensor;
import com.melnolin.framework.net.NetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Row images of a list: downloaded once into their files, shown from memory after that, and held
 * back while the list flings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BCacheTest implements CacheCallbacks, CacheManagerProvider {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BCacheManager manager = new BCacheManager.Builder().build();
    private final List<String> requests = new ArrayList<String>();
    private LocalServer server;

    /**
     * The type is ignored, so every type at the same position shares one url, e.g. /img/4 for
     * position 4. The server must already exist, so this only works after setUp.
     */
    public String getUrl(int type, int position) {
        return server.url("/img/" + position);
    }

    public String getLocalPath(int type, int position) {
        // Each (type, position) pair gets its own file in the cache dir, e.g. type 1, position 4
        // gives 1_4.x, which lets the first test check that the download was written to disk.
        return new File(app.getCacheDir(), type + "_" + position + ".x").getPath();
    }

    /**
     * Every row reports itself as releasable, so nothing is held back when the manager frees
     * memory or files.
     */
    public boolean isMemoryReleasable(int type, int position) {
        return true;
    }

    public boolean isDiskReleasable(int type, int position) {
        return true;
    }

    public BCacheManager getCacheManager() {
        return manager;
    }

    @Before
    public void setUp() throws Exception {
        MainThreadPoster.initHandler();
        NetworkManager.getInstance().setSensor(new ConnectivitySensor(app));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The PNG is encoded once per test and the same bytes go out for every path, so only the
        // request log tells rows apart.
        Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server = new LocalServer(ex -> {
            // Only the path is logged, so order checks compare lists such as [/img/4, /img/5].
            requests.add(ex.getRequestURI().getPath());
            LocalServer.reply(ex, 200, png.toByteArray());
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private BCacheImageView view() {
        BCacheImageView view = new BCacheImageView(app);
        view.setCacheManagerProvider(this);
        return view;
    }

    @Test
    public void anImageIsDownloadedOnceAndAReusedViewKeepsItsLatestRow() throws Exception {
        BCacheImageView view = view();
        // Row 4 has neither a file nor a memory entry yet, so this first load must reach the
        // server.
        view.loadImage(1, 4, -1, true, false, this);
        assertTrue(LocalServer.await(() -> view.getDrawable() != null));
        assertTrue(new File(getLocalPath(1, 4)).exists());

        // the same view now shows row 4 again (from memory) and then row 5
        view.loadImage(1, 4, -1, true, false, this);
        // The check is made at once, with no wait, right after asking for row 4 again.
        assertNotNull(view.getDrawable());
        view.loadImage(1, 5, -1, true, false, this);
        // The request count is part of the wait because the drawable is still non-null from row 4,
        // so the drawable alone would not show that row 5 has arrived.
        assertTrue(LocalServer.await(() -> requests.size() == 2 && view.getDrawable() != null));
        // Kept so it can be compared with the bitmap shown after memory is emptied.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // With memory cleared, showing row 5 again needs a fresh decode; the log staying at two
        // requests shows it was read from its file and not downloaded again.
        manager.clearMemoryCache();
        view.loadImage(1, 5, -1, true, false, this);
        assertTrue(LocalServer.await(() -> view.getDrawable() != null));
        assertEquals("[/img/4, /img/5]", requests.toString());
        // A different Bitmap instance confirms the image was decoded anew rather than taken from
        // the cleared memory cache.
        assertTrue(shown != ((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void loadsWaitWhileTheListFlings() throws Exception {
        List<String> events = new ArrayList<String>();
        // The ScrollCallback logs every state and scroll it is handed, which shows what the
        // listener passes on.
        BCacheScrollListener listener = new BCacheScrollListener(this, new ScrollCallback() {
            public void onListScrollState(AbsListView v, int state) {
                events.add("state " + state);
            }

            public void onListScroll(AbsListView v, int first, int visible, int total) {
                events.add("scroll " + first);
            }
        }, this);
        BCacheImageView view = view();
        // The list enters the fling state before the load starts, so the load has to wait.
        listener.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        view.loadImage(2, 1, -1, true, false, this);
        // Scroll positions are still passed on during the fling, logged as scroll 3.
        listener.onScroll(null, 3, 5, 20);
        // The sleep gives a started download time to reach the server, and idling runs any posted
        // result, so an empty log and a null drawable really mean nothing was sent.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(requests.isEmpty());
        assertNull(view.getDrawable());
        // Going idle releases the waiting load; the events log shows the Android constants passed
        // on, FLING as 2 and IDLE as 0.
        listener.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(LocalServer.await(() -> view.getDrawable() != null));
        assertEquals("[state 2, scroll 3, state 0]", events.toString());
    }
}
