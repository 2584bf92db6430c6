package com.melnolin.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melnolin.framework.core.DLWrapper;
import com.melnolin.framework.core.JsonDataParser;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.net.ConnectivitySensor;
import com.melnolin.framework.net.NetworkManager;
import com.melnolin.framework.net.UrlRedirector;
import com.melnolin.framework.tool.MD5Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The app's requests, as its data models and tools send them, through its own HTTP stack
 * (DLWrapper, DefaultProvider, UrlRedirector) to the stand-in, read by its JsonDataParser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlineRequestsTest {

    @Before
    public void setUp() throws Exception {
        NetworkManager.getInstance().setSensor(new ConnectivitySensor(RuntimeEnvironment.getApplication()));
        UrlRedirector.setHosts(StubServer.hostsSetting(StubServer.start(0)));
    }

    @Test
    public void rankingSongsAndUnknownRanking() {
        // DmFileList("306", rankid): relation rows, the songs and the ranking
        HashMap<String, DbTable[]> data = parse(request("http://api.example/1001/flist/306/502/0/10", null));
        assertEquals(6, data.get("306").length);
        assertEquals("晨光", data.get("101")[0].getValue("songname"));
        assertEquals("热歌榜", data.get("106")[0].getValue("rankname"));
        assertEquals("API0002", ret(parse(request("http://api.example/1001/flist/306/999/0/10", null))));
    }

    @Test
    public void onlineSongUrlIsSignedAndServesTheAudio() {
        // as SongDownloader.fetchUrl signs it with the config's audio_c key
        String cid = MD5Util.md5("1005" + "mp3" + "64" + "123" + "melnolin");
        DbTable[] url = parse(request("http://api.example/1001/url/mp3/64/1005", null,
                "timestamp", "123", "cid", cid)).get("190");
        byte[] audio = request(url[0].getValue("pvalue"), null).fetch();
        assertEquals("ID3", new String(audio, 0, 3, StandardCharsets.ISO_8859_1));
        assertEquals("API0003", ret(parse(request("http://api.example/1001/url/mp3/64/1005", null,
                "timestamp", "124", "cid", cid))));
    }

    @Test
    public void searchByWordsAndHotWords() throws Exception {
        // SearchModel sends the words URL-encoded
        DbTable[] songs = parse(request("http://api.example/1001/search/101/00/0/10", null,
                "keywords", URLEncoder.encode("星河", "utf-8"))).get("101");
        assertEquals(2, songs.length);
        assertEquals("星河", songs[0].getValue("songname"));
        assertEquals(5, parse(request("http://api.example/1002/search/117/00/0/10", null)).get("117").length);
    }

    @Test
    public void cloudFolderNeedsALogInAndKeepsItsSongs() throws Exception {
        assertEquals("API0008", ret(parse(request("http://backend.example/1002/user/finfo/108/00/0/100", ""))));
        String token = new JSONObject(new String(request("http://members.example/1002/user/register", null,
                "username", "cloud@mail.example", "password", "x").fetch(), StandardCharsets.UTF_8))
                .getJSONObject("data").getString("access_token");
        // FolderModel: create (1), add songs (5), a folder's songs (4)
        String folderId = parse(request("http://backend.example/1001/cmd/108/00/0/1", token,
                "folder_name", "mine", "add_time", "1")).get("108")[0].getValue("folderid");
        DbTable[] extra = parse(request("http://backend.example/1002/cmd/101/" + folderId + "/0/1", token,
                "sid[0]", "1003", "sid[1]", "1008")).get("190");
        assertEquals("2", extra[1].getValue("pvalue"));
        DbTable[] songs = parse(request("http://backend.example/1001/user/flist/308/" + folderId + "/0/10000",
                token)).get("101");
        assertEquals("雨季", songs[0].getValue("songname"));
        assertEquals("Blue Hour", songs[1].getValue("songname"));
    }

    @Test
    public void logLinesAreTakenWhole() {
        // Tool_Log.sendLogEntry: the server address and the entry's log line
        DbTable log = new DbTable("infolog");
        log.setValue("logversion", "1001");
        log.setValue("bid", "A01");
        DLWrapper send = request("http://log.api.player.example" + log.toLogLine(), null);
        send.fetchBytes();
        assertEquals(200, send.resultCode);
        DLWrapper broken = request("http://log.api.player.example/1001/A01", null);
        broken.fetchBytes();
        assertEquals(400, broken.resultCode);
    }

    /** A GET, or a POST of the form when params are given. */
    private static DLWrapper request(String url, String token, String... params) {
        DLWrapper dl = new DLWrapper();
        dl.url = url;
        if (token != null) {
            dl.addHeader("access_token", token);
        }
        for (int i = 0; i < params.length; i += 2) {
            dl.setMode(2);
            dl.addParam(params[i], params[i + 1]);
        }
        return dl;
    }

    private static HashMap<String, DbTable[]> parse(DLWrapper dl) {
        JsonDataParser parser = new JsonDataParser(new String(dl.fetch(), StandardCharsets.UTF_8));
        assertTrue(parser.parse());
        HashMap<String, DbTable[]> data = new HashMap<String, DbTable[]>();
        parser.getDataMap().forEach((key, rows) -> data.put(key, (DbTable[]) rows));
        return data;
    }

    private static String ret(HashMap<String, DbTable[]> data) {
        return data.get("ret")[0].getValue("pvalue");
    }
}
