/*
 * Keeps the app's single play queue and drives an OMService2 player through it: callers pass a
 * list and a start index, the list is filtered, deduplicated, shuffled and, when it differs from
 * the current queue, saved to songs.dat on a background HandlerThread. The chosen entry is played
 * from a stored path, from a matching download task's file, or from a URL fetched on a worker
 * thread. Player events come back as messages to playHandler, which advances the queue on
 * completion, skips on errors and keeps currentState and lastState in step with pause and resume
 * requests. setService must run before any play call, because every playback path calls the static
 * service. Next and previous selection go through moveIndex, which shares currentIndex and
 * shuffleOrder with the queue-setting methods.
 */
package com.melnolin.tool;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.melnolin.OMApplication;
import com.melnolin.core.OMService2;
import com.melnolin.directory.DirectoryType;
import com.melnolin.dl.DownloadManagerHelper;
import com.melnolin.dl.DownloadTask;
import com.melnolin.dl.SongResource;
import com.melnolin.dl.SongResource.ResourceQuality;
import com.melnolin.framework.core.DLWrapper;
import com.melnolin.framework.core.FileUtils;
import com.melnolin.framework.core.JsonDataParser;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.core.TaskExecutor;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.MD5Util;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.local.LocalSongManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Used as one process-wide instance through getInstance; the private constructor runs once, when
 * the class is first initialised.
 */
public class Tool_PlayCtrl {
    static final String TAG = Tool_PlayCtrl.class.getSimpleName();
    /**
     * 当前播放的歌曲在列表的位置
     */
    private int currentIndex = 0;

    /**
     * 随机播放，随机播放列表
     */
    private int[] shuffleOrder = null;

    /**
     * 播放方式 0 列表随机播放; 1 单曲循环; 2 列表顺序播放;
     */
    private int playMode = 2;
    /**
     * 最新播放的状态
     */
    int lastState = 0;
    /**
     * 当前的播放状态 (0 停止; 1 准备中; 2 播放; 3 暂停)
     */
    int currentState = 0;
    /**
     * 存储播放的歌曲
     */
    private ArrayList<DbTable> playList;
    /**
     * Radio entry passed in with the current list, or null; when it changes, the previous song's
     * listening time is logged under the old radio's radioid.
     */
    private DbTable radioInfo = null;
    /**
     * Counts consecutive automatic skips after playback or URL failures; a track that finishes
     * preparing resets it to 0, and so does a fourth failure in a row, so at most three skips
     * happen back to back.
     */
    int retryCount = 0;
    /**
     * Static so the message handler and all play paths reach the same player; it stays null until
     * setService runs.
     */
    static OMService2 service;

    /**
     * Runs posted save jobs on handlerThread so the songs.dat write does not block the thread that
     * changed the queue.
     */
    private PlayListSaveHandler saveHandler = null;
    private HandlerThread handlerThread = null;
    /**
     * Set by setService even when the service passed in is null.
     */
    private boolean serviceBound = false;

    /**
     * Must stay declared above instance: static fields initialise in order, and the constructor
     * reads this field through getPlayMode, so moving it below would leave it null at that point.
     */
    private static PrefsStore prefsStore = PrefsStore.getInstance();

    /**
     * Created eagerly during class initialisation; the Looper of that thread is the one
     * playHandler binds to.
     */
    private static Tool_PlayCtrl instance = new Tool_PlayCtrl();
    private static TaskExecutor taskExecutor = TaskExecutor.getInstance();

    private Tool_PlayCtrl() {
        playList = new ArrayList<DbTable>();
        // Restores the saved play mode, or 2 when none is stored or it cannot be parsed.
        playMode = getPlayMode();
        // 启动一个线程来处理 播放列表保存的操作
        handlerThread = new HandlerThread(
                "play list save handle thread");
        // The thread must be started before getLooper, which waits until its Looper exists.
        handlerThread.start();
        saveHandler = new PlayListSaveHandler(this, handlerThread.getLooper());

    }


    /**
     * Created without an explicit Looper, so it binds to the Looper of the thread that first
     * initialises this class; player callbacks, posted retries and worker-thread results are all
     * handled there, which keeps the state fields changing on one thread.
     */
    Handler playHandler = new Handler() {

        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            // Codes 1, 4, 2, -1 and 3 are the player events named in their log lines; 100 is sent
            // by fetchUrlAndPlay with a ready SongResource.
            switch (msg.what) {
                case 1:
                    currentState = 2;
                    // lastState 3 means pause was requested while the track was preparing: the
                    // track stays prepared but paused, and a later resume starts it through
                    // startPlayback.
                    if (lastState == 3) {
                        currentState = 3;
                        return;
                    }
                    lastState = currentState;
                    LogUtil.info(TAG, "OMPlayer.PREPARE_END >>1");
                    service.startPlayback();
                    SlidingMenuHelper.postUiMessage(-1, -1, null, null, null, 10005);
                    // A track that prepares successfully ends the run of consecutive failures.
                    retryCount = 0;
                    break;
                case 4:
                    // Buffer progress arrives in arg1 and is forwarded to the UI with code 10007.
                    int progress = 0;
                    if (msg != null) {
                        progress = msg.arg1;
                    }
                    LogUtil.info(TAG, "OMPlayer.BUFFER_UPDATE >>4 Buffer progress :" + msg.arg1);
                    SlidingMenuHelper.postUiMessage(-1, progress, null, null, null, 10007);
                    break;
                case 2:
                    LogUtil.info(TAG, "OMPlayer.PLAY_COMPLETED >>2");
                    // Completion advances according to playMode; in single-loop mode (1) this
                    // replays the same index.
                    playNextOnComplete();
                    break;
                case -1:
                    LogUtil.info(TAG, "OMPlayer.ERROR >>-1");
                    onPlayError();
                    break;
                case 3:
                    LogUtil.info(TAG, "OMPlayer.SEEK_COMPLETED >>3");
                    break;
                case 100:
                    LogUtil
                            .info(TAG,
                                    "MSG_START_PLAY_SONG >>" + 100);
                    DbTable item = getCurrentSong();
                    // The fetched resource plays only if its song id still equals the current
                    // song's songid, so a URL that arrives after the user has moved to another
                    // song is dropped.
                    SongResource r = (SongResource) msg.obj;
                    String curSongId = item.getValue("songid");
                    if (curSongId != null && curSongId.equals("" + r.getSongId())) {
                        service.playResource(r, true);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Mirrors pause (3) and play (2) notifications into the state pair: pause turns playing into
     * paused, play turns paused into playing, and lastState records the request so a track still
     * preparing (1) obeys it when case 1 arrives; any other value is ignored.
     */
    public void updateState(int state) {
        if (state == 3) {
            if (currentState == 2) {
                currentState = 3;
            }
            lastState = 3;
        }
        if (state == 2) {
            if (currentState == 3) {
                currentState = 2;
            }
            lastState = currentState;
        }
    }

    public static Tool_PlayCtrl getInstance() {
        return instance;
    }

    /**
     * 设置服务
     * @param s
     */
    public void setService(OMService2 s) {
        // Registers playHandler so player events are delivered to it as messages.
        service = s;
        LogUtil.info(TAG, "Tool_PlayCtrl mService >>>>>>>>> "
                + service);
        if (service != null) {
            service.setCallbackHandler(playHandler);
        }
        serviceBound = true;
    }

    /**
     * 设置当前播放的歌曲ID
     * @param songId
     */
    public void setCurrentSongId(String songId) {
        // Matches on currentKey, not on the songid value; the first match wins, and when nothing
        // matches currentIndex is left unchanged.
        if (playList != null) {
            int count = playList.size();
            for (int i = 0; i < count; i++) {
                if (playList.get(i).currentKey.equals(songId)) {
                    currentIndex = i;
                    return;
                }
            }

        }
    }
    /**
     * 随机播放
     */
    private void shuffle() {
        // Builds a random permutation of 0..count-1 by rejection: each slot keeps drawing until it
        // hits an unused index, so every position appears exactly once. An empty queue gives an
        // empty array, which moveIndex treats as nothing to play. The order is rebuilt only when a
        // list is set, not on each move.
        int count = playList.size();
        int[] order = new int[count];
        boolean[] picked = new boolean[count];

        Random rand = new Random();

        for (int i = 0; i < count; i++) {
            while (true) {
                int tmp = rand.nextInt(count);

                if (picked[tmp] == false) {
                    order[i] = tmp;
                    picked[tmp] = true;

                    break;
                }
            }
        }

        this.shuffleOrder = order;
    }

    /**
     * 按播放方式移动当前位置
     * @param delta 移动的步数
     * @param playModle 播放方式, -1 表示使用当前的播放方式
     * @return 新的位置, 没有可播放的歌曲时返回 -1
     */
    private int moveIndex(int delta, int playModle) {
        int mode;

        if (playModle == -1) {
            mode = this.playMode;
        } else {
            mode = playModle;
        }

        int trackCount = playList.size();

        if (trackCount == 0) {
            return -1;
        }

        // Mode 2 moves and wraps at both ends: with 5 tracks, index 4 plus 1 gives 0 and index 0
        // minus 1 gives 4. Mode 1 keeps the index and returns -1 only when it is already past the
        // end.
        switch (mode) {
            case 2://播放
            {
                currentIndex += delta;

                if (currentIndex < 0) {
                    currentIndex = trackCount - 1;
                } else if (currentIndex >= trackCount) {
                    currentIndex = 0;
                }

                return currentIndex;
            }
            case 1:
            {
                if (this.currentIndex < playList.size()) {
                    return this.currentIndex;
                } else {
                    return -1;
                }
            }
            case 0://随机
            {
                if (shuffleOrder == null || shuffleOrder.length == 0) {
                    return -1;
                }

                int index = -1;

                // Shuffle mode finds where currentIndex sits in shuffleOrder, steps through that
                // order with wrapping, then maps back: with order [3,0,4,1,2] and currentIndex 4,
                // slot 2 plus 1 is slot 3, so currentIndex becomes 1.
                for (int i = 0; i < trackCount; i++) {
                    if (shuffleOrder[i] == currentIndex) {
                        index = i;
                        break;
                    }
                }

                // If currentIndex is absent from the order, index is still -1 here, so a forward
                // step lands on slot 0 and a backward step wraps to the last slot.
                index += delta;

                if (index < 0) {
                    index = trackCount - 1;
                } else if (index >= trackCount) {
                    index = 0;
                }

                currentIndex = shuffleOrder[index];

                return currentIndex;
            }
            // Any mode outside 0 to 2, such as an unexpected saved preference, yields -1 and so no
            // next song.
            default:
                return -1;
        }
    }

    /**
     * Steps using the current playMode.
     */
    private int moveByStep(int delta) {
        return moveIndex(delta, -1);
    }

    /**
     * 移除一首歌
     * @param tempTable
     */
    private void removeFromList(DbTable tempTable) {
        // Removes only the first entry whose currentKey equals the given one; setPlayList keeps
        // keys unique in the queue, so one removal per key is enough.
        int size = playList.size();
        for (int i = 0; i < size; i++) {
            DbTable table = playList.get(i);
            if (tempTable.currentKey.equals(table.currentKey)) {
                playList.remove(i);
                break;
            }
        }
    }

    /**
     * 利用Java的序列化机制把DbTable存入文件
     * @param tableName;DbTable表名
     * @param hashMap;要存储的DbTable的数据
     * @param filePath;保存路径
     * @return
     */
    private boolean writeTableToFile(String tableName,
                                     HashMap<Integer, HashMap<String, String>> hashMap, String filePath) {
        boolean bool = false;
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        File file = new File(filePath);
        // An existing file is deleted first; if the delete fails nothing is written and false is
        // returned.
        if (file.exists()) {
            // 如果原文件存在那么就先删除它
            if (!file.delete()) {
                return bool;
            }
        }
        try {
            fileOutputStream = new FileOutputStream(file);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            // readTableFromFile reads the table name and then the map in this same order, so the
            // two writes must keep it.
            objectOutputStream.writeObject(tableName);
            objectOutputStream.writeObject(hashMap);
            bool = true;
        } catch (Exception e) {
            LogUtil.error(TAG, "writeHashMapToFile Err:" + e);
        } finally {
            // Closing the object stream also closes the file stream under it; the second close
            // covers the case where the object stream failed to construct.
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bool;
    }

    /**
     * MD5校验码
     * @param sourceBytes//源字节
     * @param md5//得到的MD5值
     * @return
     */
    private boolean checkMd5(byte[] sourceBytes, String md5) {
        // A null expected digest counts as a mismatch; otherwise the string from MD5Util.md5 must
        // equal it exactly, including letter case.
        boolean bool = false;
        if (null != md5) {
            String checkMd5 = MD5Util.md5(sourceBytes);
            if (checkMd5.equals(md5)) {
                bool = true;
            }
        }
        return bool;
    }

    /**
     * 缩掉不能播放的歌曲
     * @param tempList
     * @param index
     */
    private int trimPlayList(List<DbTable> tempList, int index) {
        ArrayList<DbTable> playList = new ArrayList<DbTable>();

        // Keeps entries whose currentKey starts with "-" or "+", or whose status is "1", and drops
        // the rest. offset counts the dropped non-null entries before index so the caller can
        // shift its start position. Example: keys [101, -5, 102, +7] with index 2 keep [-5, +7]
        // and return 1, so index 2 becomes 1, which is +7 because the chosen 102 was itself
        // dropped. Null entries are dropped without being counted.
        int offset = 0;
        for (int i = 0; i < tempList.size(); i++) {
            DbTable table = tempList.get(i);
            if (table != null) {
                if (!table.currentKey.startsWith("-") && !table.currentKey.startsWith("+") && !"1".equals(table.getValue("status"))) {
                    if (i < index) {
                        offset++;
                    }
                } else {
                    playList.add(tempList.get(i));
                }
            }
        }
        // tempList is changed in place, so it must be a modifiable list.
        tempList.clear();
        tempList.addAll(playList);
        return offset;
    }

    /**
     * 读取数据库文件
     * @param file;文件路径
     * @return DbTable列表
     */
    private ArrayList<DbTable> readTableFromFile(String file) {
        ArrayList<DbTable> dbTables = null;
        File iFile = new File(file);
        // A missing file returns null, as does any read or cast failure, so callers treat null as
        // no saved list.
        if (!iFile.exists()) {
            return null;
        }
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            fileInputStream = new FileInputStream(iFile);
            objectInputStream = new ObjectInputStream(fileInputStream);
            String tableName = (String) objectInputStream.readObject();
            @SuppressWarnings("unchecked")
            HashMap<Integer, HashMap<String, String>> hashMap = (HashMap<Integer, HashMap<String, String>>) objectInputStream
                    .readObject();
            if (dbTables == null) {
                dbTables = new ArrayList<DbTable>();
            }
            // Entries are fetched by keys 0..size-1, the contiguous numbering savePlayList writes,
            // which restores the original list order.
            int tableSize = hashMap.size();
            for (int i = 0; i < tableSize; i++) {
                DbTable dbTable = new DbTable(tableName);
                dbTable.fillFromMap(hashMap.get(i));
                dbTables.add(dbTable);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "readHashMapFromFile Err:" + e);
            dbTables = null;
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return dbTables;
    }

    /**
     * Plays the list from position delta with no radio attached.
     */
    public void setPlayList(List<DbTable> st, int delta) {
        setPlayList(st, delta, null);
    }

    /**
     * 设置要播放的列表并播放指定位置的歌曲
     * @param st
     * @param delta
     * @param radioInfo
     */
    public void setPlayList(List<DbTable> st, int delta, DbTable radioInfo) {

        // A delta equal to the size passes this check; it is rejected below once the trimmed size
        // is compared.
        if (null == st || st.size() < delta) {
            return;
        }
        ArrayList<DbTable> tPlayList = new ArrayList<DbTable>();
        tPlayList.addAll(st);
        // The copy is trimmed, so the caller's list is untouched, and delta is shifted back by the
        // number of entries dropped before it.
        delta -= trimPlayList(tPlayList, delta);
        if (tPlayList == null || tPlayList.size() <= 0 || tPlayList.size() <= delta) {
            return;
        }
        // Only entries whose key starts with neither "-" nor "+" need the network check; if it
        // fails, the queue and the player are left as they were.
        DbTable checkTable = tPlayList.get(delta);
        if (checkTable != null) {
            if (!checkTable.currentKey.startsWith("-") && !checkTable.currentKey.startsWith("+")) {
                if (!NetworkMonitor.checkNetworkAllowed(OMApplication.getInstance().getCurrentActivity())) {
                    // 检查网络是否可用
                    return;
                }
            }
        }
        // Logs how long the outgoing song played before anything changes; this.radioInfo still
        // holds the old radio here. When the radio changes away from a non-null one, the time goes
        // to logSongStart with the old radioid, otherwise to logPlayWithDuration. Songs keyed with
        // "-" are not logged.
        DbTable playItem = getCurrentSong();
        if (playItem != null && !playItem.currentKey.startsWith("-")) {
            if (radioInfo != this.radioInfo && this.radioInfo != null) {
                Tool_Log.getInstance().logSongStart(playItem, this.radioInfo.getValue("radioid"), service.getDuration());
            } else {
                Tool_Log.getInstance().logPlayWithDuration(playItem, service.getDuration());
            }
        }
        this.radioInfo = radioInfo;
        // When the trimmed list equals the current queue element by element, the queue, its
        // shuffle order and the saved file are kept and only the position changes.
        boolean isSameList = isSameList(tPlayList);
        if (!isSameList) {
            LogUtil.info(TAG, " 需要修改列表");
            // 清空原有列表
            playList.clear();
            // 将新列表设为播放列表
            setPlayList(tPlayList);
            // 同步播放列表的文件
            final ArrayList<DbTable> snapshot = new ArrayList<DbTable>(playList);
            // A snapshot is saved rather than playList itself, so later queue changes on this
            // thread cannot alter the list while the background thread serialises it.
            saveHandler.post(new Runnable() {
                public void run() {
                    savePlayList(snapshot);
                }
            });
        }

        /** 设置播放位置 */
        setCurrentIndex(delta);
        /** 播放 */
        playCurrent();
    }

    /**
     * 比较2个列表是否相同
     * @param tPlayList
     * @return
     */
    private boolean isSameList(List<DbTable> tPlayList) {
        // Requires the same size and pairwise equals in the same order, so a reordered list counts
        // as different.
        if (tPlayList.size() != playList.size()) {
            LogUtil.info(TAG, "队列长度不一致");
            return false;
        } else {
            for (int i = 0; i < playList.size(); i++) {
                DbTable oldTable = playList.get(i);
                DbTable newTable = tPlayList.get(i);
                if (!oldTable.equals(newTable)) {
                    LogUtil.info(TAG, "歌曲位置不同");
                    return false;
                }
            }
            LogUtil.info(TAG, "列表相同 不需要更改");
            return true;
        }
    }

    /**
     * 播放当前位置的歌曲
     */
    private void playCurrent() {
        // Does nothing when currentIndex is outside the queue, for example when the queue is
        // empty.
        DbTable table = getCurrentSong();
        if (table == null) {
            LogUtil.info(TAG, "当前歌曲为NULL");
            return;
        }
        service.resetFocusAndPause();
        startPlaying(table);
    }

    /**
     * 开始播放
     * @param item
     */
    private void startPlaying(final DbTable item) {
        // State 1 marks preparing; case 1 in playHandler moves it to playing once the player
        // reports ready, unless pause was requested in the meantime.
        currentState = 1;
        lastState = currentState;
        if (!item.currentKey.startsWith("-")) {
            if (radioInfo != null) {
                Tool_Log.getInstance().logPlayWithList(item, radioInfo);
            } else {
                Tool_Log.getInstance().logPlay(item);
            }
        }
        // PLAYSONGID is written before playback starts so loadPlayList can restore the position
        // later; for entries keyed with "-" it is replaced by the songid value.
        PrefsStore.getInstance().putString("PLAYSONGID",
                item.currentKey);
        // Entries keyed with "-" or "+" play from their stored path; other entries are looked up
        // among the download tasks and fetched online only when no matching task is found.
        if (item.currentKey.startsWith("-")) {
            Tool_Log.getInstance().logSongFavorite(item);
            PrefsStore.getInstance().putString(
                    "PLAYSONGID", item.getValue("songid"));
            LogUtil.info(TAG, "播放歌曲信息" + item.toJson());
            service.playPath(item.getValue("path"));
        } else if (!item.currentKey.startsWith("+")) {
            boolean pathPlayed = false;
            List<DownloadTask> tasks = DownloadManagerHelper.getDownloadTasks();
            for (DownloadTask task : tasks) {
                if (task == null) {
                    continue;
                }
                // A type 0 task whose resource song id equals the key already has a file path,
                // which is played directly without any network request.
                if (task.getType() == 0) {
                    SongResource r = (SongResource) task
                            .getResource();
                    if (r != null) {
                        if (item.currentKey.equals("" + r.getSongId())) {
                            service.playPath(r.getPath());
                            pathPlayed = true;
                            break;
                        }
                    }
                }
            }
            if (!pathPlayed) {
                // Posted rather than called, so the worker thread in fetchUrlAndPlay is started
                // from playHandler's thread after this method returns.
                playHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fetchUrlAndPlay(item);
                    }
                });
            }
        } else {
            LogUtil.info(TAG, "播放歌曲信息" + item.toJson());
            service.playPath(item.getValue("path"));
        }
        long songId = Long.parseLong(item.getValue("songid").substring(
                1, item.getValue("songid").length()));
        NotificationHelper.getInstance().updateNotification(item.getValue("songname"),
                item.getValue("singername"), item.getValue("singerid"));
        // Entries keyed with "-" are kept out of the recent list, just as they are kept out of the
        // play logs above.
        if (!item.currentKey.startsWith("-")) {
            recordRecent(item);
        }
        SlidingMenuHelper.postUiMessage(-1, -1, null, null, null, 10003);
    }

    private void fetchUrlAndPlay(final DbTable item) {
        LogUtil.info(TAG, "MSG_START_PLAY_SONG >> getOLUrl");
        // Without a ready SD card nothing is fetched and the state stays at preparing; only a
        // toast is shown on the main thread.
        if (!ScreenUtil2.isSdCardReady()) {
            MainThreadPoster.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    Tool_Dialog.getInstance().showToast("请确认SD卡安装正常");
                }
            });
        } else {
            // The network request runs on a new thread; its result returns to playHandler as
            // message 100, or as a posted onUrlFailed, so player calls and state changes stay on
            // the handler's thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    int id;
                    try {
                        // A key that is not a decimal int fails here and calls onUrlFailed
                        // directly from this worker thread.
                        id = Integer.valueOf(item.currentKey);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        onUrlFailed();
                        return;
                    }
                    String url = getPlayUrl(id);
                    boolean checkSuccess = false;
                    if (!TextUtils.isEmpty(url)) {
                        // Quality defaults to low; setting_timbre selects middle or high, and the
                        // auto setting selects middle on Wi-Fi and low otherwise. Example: auto on
                        // mobile data gives low.
                        ResourceQuality quality = ResourceQuality.audio_effects_low;
                        int code = PrefsStore.getInstance().getIntOr("setting_timbre",
                                0);
                        if (code == ResourceQuality.audio_effects_auto.getCode()) {
                            if (NetworkMonitor.isWifiConnected(OMApplication.getInstance())) {
                                quality = ResourceQuality.audio_effects_middle;
                            }
                        } else if (code == ResourceQuality.audio_effects_middle.getCode()) {
                            quality = ResourceQuality.audio_effects_middle;
                        } else if (code == ResourceQuality.audio_effects_high.getCode()) {
                            quality = ResourceQuality.audio_effects_high;
                        }
                        SongResource r = SongResource.fromSong(item,
                                quality);
                        r.setFlag(1);
                        r.setUrl(url);
                        // The target path is set inside the cache directory, which is created
                        // first; the file name comes from SongResource.buildFileName.
                        String saveDir = OMApplication.getInstance().getDirectoryManager().getPath(DirectoryType.CACHE)
                                + File.separator;
                        FileUtils.makeDirs(saveDir);
                        r.setPath(saveDir
                                + SongResource.buildFileName(r));
                        // url was checked as non-empty above, so this is always true on this
                        // branch.
                        checkSuccess = !TextUtils.isEmpty(url);
                        Message msg = playHandler.obtainMessage();
                        msg.what = 100;
                        msg.obj = r;
                        playHandler.sendMessage(msg);
                    }
                    if (!checkSuccess) {
                        playHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onUrlFailed();
                            }
                        });
                    }
                }

            }).start();
        }

    }

    /**
     * 请求歌曲的在线播放地址
     * @param songId
     * @return 播放地址, 失败时返回null
     */
    final String getPlayUrl(int songId) {
        PrefsStore prefs = PrefsStore.getInstance();
        String audioType = prefs.getString("audio_type");
        String clientId = ClientInfo.getInstance().getClientId();
        String audioC = prefs.getString("audio_c");
        String timestamp = "" + System.currentTimeMillis();
        // cid is an MD5 over songId, audio_type, the client id, the timestamp and audio_c
        // concatenated; the same timestamp is also sent as a parameter, so both must come from
        // this single reading of the clock.
        String cid = MD5Util.md5(songId + audioType + clientId + timestamp + audioC);
        DLWrapper wrapper = new DLWrapper();
        wrapper.setKey("" + songId);
        wrapper.addParam("timestamp", timestamp);
        wrapper.addParam("cid", cid);
        wrapper.requestMode = 2;
        wrapper.url = UrlBuilder.getUrlRequest("" + songId, audioType, clientId);
        String url = null;
        byte[] data = wrapper.fetch();
        // When the response carries a digest that does not match the body, null is returned; when
        // no digest comes back, the body is parsed unchecked.
        if (wrapper.md5 != null && !checkMd5(data, wrapper.md5)) {
            LogUtil.info(TAG, "getUrl MD5 fail!");
        } else if (data != null) {
            JsonDataParser parser = new JsonDataParser(new String(data));
            if (parser.parse()) {
                // The answer holds a DbTable array under key "190"; the first entry whose pname is
                // "url" supplies the address, and without such an entry the method returns null.
                DbTable[] params = (DbTable[]) parser.getDataMap().get("190");
                for (int i = 0; params != null && i < params.length; i++) {
                    if ("url".equals(params[i].getValue("pname"))) {
                        url = params[i].getValue("pvalue");
                        LogUtil.error(TAG, "getUrl :" + url);
                        break;
                    }
                }
            }
        }
        return url;
    }

    /**
     * URL请求失败
     */
    final void onUrlFailed() {
        final DbTable item = getCurrentSong();
        Tool_Log.getInstance().logSongRecommend(item, "-",
                this.radioInfo);
        playHandler.post(new Runnable() {
            @Override
            public void run() {
                Tool_Dialog.getInstance().showToast("无法获取网络地址");
            }
        });
        // The failed track is marked paused, so a later resume calls startPlayback on the service.
        currentState = 3;
        lastState = currentState;
        SlidingMenuHelper.postUiMessage(-1, -1, null, null, null, 10004);
        // Same rule as onPlayError, and retryCount is shared between the two paths, so URL
        // failures and playback failures add up toward the limit of three skips.
        if (retryCount >= 3) {
            retryCount = 0;
        } else {
            playNextOnComplete();
            retryCount++;
        }
    }

    /**
     * 设置下一个播放的歌曲
     * @param isUser 是否由播放完毕自动触发
     */
    private void playNextInternal(boolean isUser) {
        List<DbTable> list = getPlayList();
        if (list == null || list.size() <= 0) {
            return;
        }
        // State is set to preparing before the network check; if that check fails the method
        // returns with state 1, currentIndex already moved by getNextItem, and the old song not
        // restarted.
        currentState = 1;
        lastState = currentState;
        // The outgoing song is read before getNextItem moves currentIndex; afterwards
        // getCurrentSong would return the new one.
        DbTable item = getCurrentSong();
        DbTable table = getNextItem(isUser);
        if (table != null) {
            if (!table.currentKey.startsWith("-") && !table.currentKey.startsWith("+")) {
                if (!NetworkMonitor.checkNetworkAllowed(OMApplication.getInstance().getCurrentActivity())) {
                    // 检查网络是否可用
                    return;
                }
            }
        }
        // The outgoing song's listening time is logged under the radio when one is set.
        if (item != null && !item.currentKey.startsWith("-")) {
            if (radioInfo != null) {
                Tool_Log.getInstance().logSongStart(item, radioInfo.getValue("radioid"), service.getDuration());
            } else {
                Tool_Log.getInstance().logPlayWithDuration(item, service.getDuration());
            }
        }
        if (table != null) {
            service.resetFocusAndPause();
            startPlaying(table);
        }

    }

    /**
     * 播放完毕后播放下一曲
     */
    public void playNextOnComplete() {
        // true selects by playMode, so single-loop mode repeats the same song.
        playNextInternal(true);
    }

    /**
     * 播放下一曲
     */
    public void playNext() {
        // false makes single-loop mode step to the next list entry, as a user skip would.
        playNextInternal(false);
    }

    /**
     * 设置上一个播放的歌曲
     * @param isUser 是否由播放完毕自动触发
     */
    private void playPreviousInternal(boolean isUser) {
        List<DbTable> list = getPlayList();
        if (list == null || list.size() <= 0) {
            return;
        }
        currentState = 1;
        lastState = currentState;
        // The outgoing song is read before getPreviousItem moves currentIndex, as in
        // playNextInternal.
        DbTable item = getCurrentSong();
        DbTable table = getPreviousItem(isUser);
        if (table != null) {
            if (!table.currentKey.startsWith("-") && !table.currentKey.startsWith("+")) {
                if (!NetworkMonitor.checkNetworkAllowed(OMApplication.getInstance().getCurrentActivity())) {
                    // 检查网络是否可用
                    return;
                }
            }
        }
        if (item != null && !item.currentKey.startsWith("-")) {
            if (radioInfo != null) {
                Tool_Log.getInstance().logSongStart(item, radioInfo.getValue("radioid"), service.getDuration());
            } else {
                Tool_Log.getInstance().logPlayWithDuration(item, service.getDuration());
            }
        }
        if (table != null) {
            service.resetFocusAndPause();
            startPlaying(table);
        }

    }

    /**
     * 播放前一曲
     */
    public void playPrevious() {
        playPreviousInternal(false);
    }

    /**
     * 暂停歌曲
     */
    public void pause() {
        // When stopped (0) nothing happens; when preparing, currentState stays 1 but lastState 3
        // makes the prepare handler hold the track paused.
        if (currentState != 0) {
            if (currentState == 2) {
                currentState = 3;
            }
            lastState = 3;
            Tool_Log.getInstance().logSongAction(getCurrentSong(),
                    "-", this.radioInfo);
            // 暂停歌曲
            service.resetFocusAndPause();
        }
    }

    /**
     * 继续播放
     */
    public void resume() {
        // From stopped, the queue is replayed from the current song, located by its songid value;
        // from paused or preparing only the states change, and startPlayback is called only when
        // paused becomes playing. If no entry matches, position ends at the list size and nothing
        // plays.
        if (currentState == 0) {
            ArrayList<DbTable> list = getPlayList();
            final DbTable item = getCurrentSong();
            if (list == null || list.size() <= 0 || item == null) {
                return;
            }
            int position = 0;
            for (DbTable table : list) {
                if (item.getValue("songid").equals(
                        table.getValue("songid"))) {
                    break;
                }
                position++;
            }
            if (position >= 0 && position < list.size()) {
                // Passing the live queue makes setPlayList trim a copy of it; if nothing is
                // dropped the lists compare equal, so only the position is reset before playing.
                setPlayList(list, position);
            }
        } else {
            if (currentState == 3) {
                currentState = 2;
            }
            lastState = currentState;
            Tool_Log.getInstance()
                    .logSongDownloadAction(getCurrentSong(),
                            "-", this.radioInfo);
            // 是否播放
            if (currentState == 2) {
                service.startPlayback();
            }
        }
    }

    /**
     * 获取下一个播放的歌曲
     * @param isPlayOnComplete 播放完毕后的自动选取,用来判断当前列表是否单曲播放
     * @return
     */
    public DbTable getNextItem(boolean isPlayOnComplete) {
        // Example in mode 1 at index 3 of 5: completion keeps index 3 and replays it, while a user
        // skip moves sequentially to 4. In every other mode both paths step by the current mode.
        int nextIndex = -1;
        // 由播放完毕引发或当前列表不是单曲循环
        if (isPlayOnComplete || playMode != 1) {
            nextIndex = moveByStep(1);
        } else {
            // 模拟点击下一首的效果 获取列表的下一首歌
            nextIndex = moveIndex(1, 2);
        }
        // Returns a copy of the entry; currentIndex has already been moved.
        return nextIndex == -1 ? null : playList.get(nextIndex).copy();
    }

    /**
     * 获取上一个播放的歌曲
     * @param isPlayOnComplete 播放完毕后的自动选取,用来判断当前列表是否单曲播放
     * @return
     */
    public DbTable getPreviousItem(boolean isPlayOnComplete) {
        int previousIndex = -1;
        // 由播放完毕引发或当前列表不是单曲循环
        if (isPlayOnComplete || playMode != 1) {
            previousIndex = moveByStep(-1);
        } else {
            // 模拟点击上一首的效果 获取列表的上一首歌
            previousIndex = moveIndex(-1, 2);
        }
        // Returns the element held in playList, not its copy().
        return previousIndex == -1 ? null : playList.get(previousIndex);
    }

    /**
     * 播放异常处理
     */
    final void onPlayError() {
        final DbTable item = getCurrentSong();
        // Entries keyed with "-" or "+" are path-based, so their failure is shown as a file error
        // and not logged; other entries are logged and reported as a network problem.
        if (item != null
                && (item.currentKey.startsWith("-") || item.currentKey
                .startsWith("+"))) {
            // 文件错误
            playHandler.post(new Runnable() {

                @Override
                public void run() {
                    Tool_Dialog.getInstance().showToast("文件错误");
                }
            });

        } else {
            Tool_Log.getInstance().logSongRecommend(item, "-",
                    this.radioInfo);
            // 弹出toast，网络不给力
            playHandler.post(new Runnable() {
                @Override
                public void run() {
                    Tool_Dialog.getInstance().showToast("网络不给力");
                }
            });
        }
        currentState = 3;
        lastState = currentState;
        SlidingMenuHelper.postUiMessage(-1, -1, null, null, null, 10004);
        // Up to three consecutive automatic skips; a fourth failure in a row resets the counter
        // and leaves the player paused.
        if (retryCount >= 3) {
            retryCount = 0;
        } else {
            playNextOnComplete();
            retryCount++;
        }
    }

    /**
     * 从本地加载歌曲列表文件
     */
    public void loadPlayList() {
        if (!ScreenUtil2.isSdCardReady()) {
            MainThreadPoster.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    Tool_Dialog.getInstance().showToast("请确认SD卡安装正常");
                }
            });
        } else {
            String localFolder = OMApplication.getInstance().getDirectoryManager().getPath(DirectoryType.USER)
                    + File.separator;
            // 从文件读入上次播放的列表记录
            ArrayList<DbTable> playList = readTableFromFile(localFolder
                    + "songs.dat");
            // PLAYSONGID was written by startPlaying; it is compared with each entry's songid
            // value.
            String songId = prefsStore.getString("PLAYSONGID");
            if (playList != null && playList.size() > 0) {
                // The restored list replaces the queue and gets a new shuffle order; nothing
                // starts playing.
                this.playList.clear();
                setPlayList(playList);
                boolean findId = false;
                if (playList != null) {
                    Iterator<DbTable> iterator = playList.iterator();
                    while (iterator.hasNext()) {
                        DbTable item = iterator.next();
                        if (item != null) {
                            if (songId != null
                                    && songId.equals(item
                                    .getValue("songid"))) {
                                findId = true;
                                break;
                            }
                        }
                    }
                }
                if (findId) {
                    // setCurrentSongId then matches the id against currentKey; if no key equals
                    // it, currentIndex keeps its earlier value.
                    setCurrentSongId(songId);
                } else {
                    setCurrentIndex(0);
                }
                SlidingMenuHelper.postUiMessage(-1, -1, null, null, null, 10003);
            }
        }
    }

    /**
     * 设置当前歌曲列表位置
     * @param position 列表位置
     */
    public void setCurrentIndex(int position) {
        LogUtil.info(TAG, "设置当前播放位置 ：： " + position + " playList.size ==="
                + playList.size());
        // Positions at or past the end are ignored; negative positions are not rejected, and
        // getCurrentSong then returns null.
        if (position < playList.size()) {
            currentIndex = position;
        }
    }

    /**
     * 存储播放列表
     */
    public void savePlayList() {
        // Copies the live queue before writing; unlike the save in setPlayList, this write runs on
        // the calling thread.
        savePlayList(new ArrayList<DbTable>(getPlayList()));
    }

    private void savePlayList(ArrayList<DbTable> list) {
        if (!ScreenUtil2.isSdCardReady()) {
            MainThreadPoster.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    Tool_Dialog.getInstance().showToast("请确认SD卡安装正常");
                }
            });
        } else {
            // A null or empty list writes nothing and leaves any existing file in place.
            if (list != null && list.size() > 0) {
                HashMap<Integer, HashMap<String, String>> intMap = new HashMap<Integer, HashMap<String, String>>();
                // Entries are numbered 0..n-1 in list order, which readTableFromFile uses to
                // rebuild that order.
                int intI = 0;
                for (DbTable item : list) {
                    HashMap<String, String> hashMap = item.toMap();
                    intMap.put(intI, hashMap);
                    intI++;
                }
                String localFolder = OMApplication.getInstance().getDirectoryManager().getPath(DirectoryType.USER)
                        + File.separator;
                String localFileName = "songs.dat";
                // The first entry's tableName is stored for the whole list, and every entry is
                // rebuilt with it on load.
                writeTableToFile(list.get(0).tableName, intMap, localFolder
                        + localFileName);
            }
        }
    }

    /**
     * 设置播放列表
     * @param list
     */
    public void setPlayList(List<DbTable> list) {
        // Appends to the current queue; each entry first removes an existing entry with the same
        // currentKey, so a key keeps only its last position. Example on an empty queue: keys [A,
        // B, A] end as [B, A]. Callers clear the queue first when replacing it.
        for (int i = 0; i < list.size(); i++) {
            DbTable dbTable = list.get(i);
            removeFromList(dbTable);
            playList.add(list.get(i));
        }

        // 洗牌
        shuffle();

    }

    /**
     * 设置播放方式
     * @param playMode ( 0 随机播放; 1 单曲循环; 2 顺序播放)
     */
    public void setPlayMode(int playMode) {
        // Stored as a string under PLAYMODLE and read back by getPlayMode; shuffleOrder is not
        // rebuilt, so shuffle mode uses the order made when a list was last set.
        this.playMode = playMode;
        prefsStore.putString("PLAYMODLE", ""
                + this.playMode);
    }

    /**
     * 返回Service邦定状态
     * @return serviceBound
     */
    public boolean isServiceBound() {
        return serviceBound;
    }

    /**
     * 返回播放状态码
     * @return lastState
     */
    public int getStatusCode() {
        // lastState is reported, so a pause requested while preparing already shows as 3.
        return lastState;
    }

    /**
     * 获取当前的电台
     * @return
     */
    public DbTable getRadioInfo() {
        return radioInfo;
    }

    /**
     * 获取播放列表
     * @return
     */
    public ArrayList<DbTable> getPlayList() {
        // The live list is returned, not a copy; savePlayList() copies it before saving.
        return playList;
    }

    /**
     * 获取当前歌曲
     * @return
     */
    public DbTable getCurrentSong() {
        // Returns a copy() of the entry, or null when the queue is empty or currentIndex is out of
        // range.
        if (playList != null && currentIndex < playList.size() && currentIndex >= 0) {
            return playList.get(currentIndex).copy();
        }

        return null;
    }

    /**
     * 获取播放方式
     * @return
     */
    public int getPlayMode() {
        // Defaults to 2 when the preference is missing or not a number; the parse failure is only
        // printed.
        int mode = 2;
        String playmode = prefsStore.getString("PLAYMODLE");
        try {
            mode = Integer.valueOf(playmode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mode;
    }

    /**
     * 添加已播放歌曲的历史纪录
     * @param item
     */
    private void recordRecent(final DbTable item) {
        LocalSongManager.addToRecentSongs(item);
    }

    /**
     * 播放列表的保存类
     */
    static class PlayListSaveHandler extends Handler {
       final Tool_PlayCtrl ctrl;

       /**
        * Bound to handlerThread's Looper, so Runnables posted to it run there one at a time, in
        * order; it defines no message handling of its own.
        */
       public PlayListSaveHandler(Tool_PlayCtrl ctrl, Looper looper) {
          super(looper);
          this.ctrl = ctrl;
       }
    }
}
