/*
 * Checks how DataModelBase subclasses report results through a DataModelListener after loading
 * through TaskExecutor. The local server answers /songs with a ret block and one song row, /down
 * with status 503, and any other path with a different ret code. SongModel either downloads its
 * url or, when the url is null, runs its own onTaskDone as background work. The shared listener
 * asserts it is on the main looper and collects each result code.
 */
package com.melnolin.framework.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.melnolin.framework.LocalServer;
import com.melnolin.framework.core.DownloadTask;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.core.TaskExecutor;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.net.ConnectivitySensor;
import com.melnolin.framework.net.NetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data models loading through TaskExecutor: a download parsed into DbTable rows, or work done by
 * the model itself on a background thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataModelBaseTest {

    private final List<Integer> results = new ArrayList<Integer>();
    /**
     * Every answer must arrive on the main looper, and results keeps the codes in the order they
     * came.
     */
    private final DataModelListener listener = (action, taskId, ret) -> {
        assertEquals(Looper.getMainLooper(), Looper.myLooper());
        results.add(ret);
    };
    private LocalServer server;

    /** Loads "101" song rows from the url; background work names its thread. */
    class SongModel extends DataModelBase {
        String url;
        DbTable[] loaded;
        Thread worker;

        SongModel(String url) {
            super("101", listener);
            this.url = url;
        }

        @Override
        public void loadData(int taskId, int sortType) {
            if (url == null) {
                // taskId and sortType are OR-ed into one id, and the model itself fills both
                // remaining arguments.
                TaskExecutor.getInstance().submitBackground(taskId | sortType, this, this);
            } else {
                TaskExecutor.getInstance().submitDownloadByUrl(taskId | sortType, url, this);
            }
        }

        @Override
        public void onTaskDone(DownloadTask task) {
            // Records the running thread so the test can show the work left the main thread.
            worker = Thread.currentThread();
            HashMap<String, Object> data = new HashMap<String, Object>();
            // Builds a result map from the 101 key to an array of DbTable rows, then sets a result
            // code on the task.
            data.put("101", new DbTable[] { new DbTable("infosong") });
            task.setData(data);
            task.setResultCode("1");
        }

        @Override
        public void onDataLoaded(HashMap<?, ?> results) {
            // The 101 entry holds the rows, either parsed from the download or placed by
            // onTaskDone.
            loaded = (DbTable[]) results.get("101");
        }
    }

    @Before
    public void setUp() throws Exception {
        MainThreadPoster.initHandler();
        NetworkManager.getInstance().setSensor(new ConnectivitySensor(RuntimeEnvironment.getApplication()));
        server = new LocalServer(ex -> {
            String path = ex.getRequestURI().getPath();
            String json = path.equals("/songs")
                    ? "{\"ret\":[{\"pname\":\"r\",\"pvalue\":\"API0000\"}],\"101\":[{\"songid\":\"5\",\"songname\":\"A\"}]}"
                    : "{\"ret\":[{\"pname\":\"r\",\"pvalue\":\"API0008\"}]}";
            // The /down path gets status 503 although it carries the same body as the other
            // non-songs paths, which get 200.
            LocalServer.reply(ex, path.equals("/down") ? 503 : 200, json.getBytes("UTF-8"));
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void load(SongModel model, int answers) throws Exception {
        model.requestLoad(DataModelListener.ACTION_LOADMORE, 0);
        // The wait also needs isLoading to turn false, so later state checks see the finished
        // request.
        assertTrue(LocalServer.await(() -> results.size() == answers && !model.isLoading()));
    }

    @Test
    public void downloadedRowsReachTheModelAndAShortPageEndsTheList() throws Exception {
        SongModel model = new SongModel(server.url("/songs"));
        load(model, 1);
        assertEquals("[999901]", results.toString());
        assertEquals("A", model.loaded[0].getValue("songname"));
        // A single returned row is enough for the model to report that the end was reached.
        assertTrue(model.isEndReached());
        assertTrue(model.hasMore());
    }

    @Test
    public void loggedOutAnswerAndNetworkFailureAreReported() throws Exception {
        load(new SongModel(server.url("/login")), 1);
        // Each load adds one answer to the shared list, so the second wait is for two results in
        // total.
        load(new SongModel(server.url("/down")), 2);
        assertEquals("[" + DataModelListener.RET_NOT_LOGGEDIN + ", "
                + DataModelListener.RET_ERROR_NET + "]", results.toString());
    }

    @Test
    public void backgroundWorkRunsOffTheMainThread() throws Exception {
        SongModel model = new SongModel(null);
        load(model, 1);
        assertEquals("[999901]", results.toString());
        assertEquals(1, model.loaded.length);
        // Compares the recorded worker thread with the main looper's thread.
        assertNotSame(Looper.getMainLooper().getThread(), model.worker);
    }
}
