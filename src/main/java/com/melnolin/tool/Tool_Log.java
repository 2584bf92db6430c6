/*
 * Records analytics events as infolog database rows and uploads them in the background. Each log
 * method builds a row with createBaseLog, sets the event fields type, sid, bid, ltype and lid,
 * then passes it to sendLogAsync. sendLogAsync inserts the row on a new thread and calls
 * startLogTimer. That keeps one shared Timer, which every 10 seconds sends each stored row to the
 * log server and deletes the ones answered with 200. When the table is empty, the timer cancels
 * itself and clears the static field, so the next insert starts a new one.
 */
package com.melnolin.tool;

import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import com.melnolin.framework.core.DLWrapper;
import com.melnolin.framework.database.DatabaseManager;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public class Tool_Log implements Runnable {

    static final String tag = Tool_Log.class.getSimpleName();
    /**
     * Eagerly created single instance. The private constructor makes it the only one, so
     * getInstance().sendLogAsync and a direct sendLogAsync call reach the same object.
     */
    static Tool_Log instance = new Tool_Log();
    /**
     * Fixed once at class load from the external storage root.
     */
    public static final String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OMPlayer/Log/";
    /**
     * Base that sendLogEntry puts in front of each row's log line to form the request URL. It is
     * public and non-final, so it can be changed before uploads.
     */
    public static String serverUrl = "http://log.api.player.example";

    /**
     * Source of the device, location and uid values that createBaseLog copies into every row.
     */
    private ConfigManager infoSource = ConfigManager.getInstance();
    private LinkedBlockingQueue<DbTable> pendingLogs = new LinkedBlockingQueue<DbTable>();
    /**
     * Shared upload timer, where null means no upload loop is running. It is read and written only
     * under the Tool_Log class lock, in startLogTimer or in the task's synchronized block.
     */
    static Timer timer;
    /**
     * Gives the 14-digit timestamp in each row, from four-digit year down to seconds.
     */
    private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private Tool_Log() {
    }

    public static Tool_Log getInstance() {
        return instance;
    }

    /**
     * Returns the text URL-encoded as UTF-8, so a space becomes + and each non-ASCII character
     * becomes its %XX byte escapes. If the encoding exception is thrown, the input is returned
     * unchanged.
     */
    private String urlEncode(String content) {
        String encodeContent = content;
        try {
            encodeContent = URLEncoder.encode(encodeContent, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return encodeContent;
    }

    /**
     * On a new thread, reads every stored infolog row into a DbTable and calls startLogTimer once
     * per row. startLogTimer only creates a timer when none exists, so the calls after the first
     * only write a debug line.
     */
    private void loadLogsFromDb() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                String sql = new DbTable("infolog").selectAllSql();
                LogUtil.info(tag, "SQL is " + sql);
                Cursor c = DatabaseManager.rawQuery2(sql);
                // A null cursor or an empty table leaves the timer alone.
                if (c != null && c.getCount() >= 1) {
                    int i = 0;
                    while (c.moveToNext()) {
                        DbTable log = new DbTable("infolog");
                        log.fillFromCursor(c);
                        startLogTimer();
                        i = i + 1;
                    }
                }

            }
        });
        t.start();

    }

    /**
     * Only when networkType equals 4 and a ping with argument 10 succeeds does it reload stored
     * rows, which restarts uploads for anything left in the database.
     */
    @Override
    public void run() {
        if (NetworkMonitor.networkType == 4 && NetworkMonitor.pingServer(10)) {
            loadLogsFromDb();
        }

    }

    /**
     * Starts the upload loop if none is running. Because the method is synchronized on the class,
     * inserts from several threads cannot create two timers. The first tick runs after 1000 ms and
     * then every 10000 ms.
     */
    public static synchronized void startLogTimer() {
        LogUtil.debug(tag, "startLogTimer---------call");

        if (timer == null) {
            timer = new Timer();

            TimerTask sendLogTask = new TimerTask() {
                @Override
                public void run() {
                    LogUtil.debug(tag, "sendLogTask---------run()");
                    String sql = new DbTable("infolog").selectAllSql();
                    Cursor c = DatabaseManager.rawQuery2(sql);
                    // Rows are sent only when the ping succeeds. Otherwise they stay stored for
                    // the next tick.
                    if (c != null && c.getCount() >= 1) {
                        if (NetworkMonitor.pingServer(10)) {
                            LogUtil.debug(tag, "exist log in db count:" + c.getCount());
                            while (c.moveToNext()) {
                                DbTable log = new DbTable("infolog");
                                log.fillFromCursor(c);
                                // Only a 200 response deletes the row. Any other code keeps it for
                                // a later tick, including the 400 that sendLogEntry returns on an
                                // exception.
                                if (sendLogEntry(log) == 200) {
                                    DatabaseManager.execSql(log.deleteByIdSql());
                                    LogUtil.debug(tag, "delete log from db: " + log.deleteByKeySql());
                                } else {
                                    LogUtil.error(tag, "send log failed,try again next time.");
                                    continue;
                                }
                            }
                        }
                    } else {
                        LogUtil.debug(tag, "no log in db ");
                        // Re-checks under the class lock before stopping. sendLogAsync inserts a
                        // row before calling startLogTimer, which needs this same lock. So a row
                        // added after the first query is either seen here, keeping the timer, or
                        // its startLogTimer call runs after timer is cleared and creates a new
                        // one.
                        synchronized (Tool_Log.class) {
                            Cursor check = DatabaseManager.rawQuery2(sql);
                            boolean empty = check == null || check.getCount() < 1;
                            if (check != null) {
                                check.close();
                            }
                            if (empty) {
                                LogUtil.debug(tag, "timer canceled ");
                                if (timer != null) {
                                    timer.cancel();
                                }
                                timer = null;
                                // Also cancels this task, so the discarded timer runs no further
                                // tick.
                                this.cancel();
                            }
                        }
                    }
                    if (c != null) {
                        c.close();
                    }
                }
            };
            timer.schedule(sendLogTask, 1000, 10000);
        }

    }

    /**
     * Sends one row as a request to serverUrl followed by the row's log line, with a 1000 ms
     * connect timeout, and returns the result code. Any exception is turned into 400, so the
     * upload loop keeps the row.
     */
    static int sendLogEntry(DbTable log) {

        int responseCode = 0;
        try {
            DLWrapper processor = new DLWrapper();
            processor.connectTimeout = 1000;
            processor.url = serverUrl + log.toLogLine();
            processor.fetchBytes();
            LogUtil.info(tag, "【" + currentTimeString() + "】发送日志：" + processor.url + "|" + "[" + processor.resultCode + "]");
            responseCode = processor.resultCode;
        } catch (Exception e) {
            LogUtil.error(tag, "log Error:" + e);
            e.printStackTrace();
            responseCode = 400;
        }
        return responseCode;

    }

    /**
     * Readable time used only in the send message logged by sendLogEntry.
     */
    private static String currentTimeString() {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        String datetime = sdf.format(d);
        return datetime;
    }

    /**
     * Builds a log entry with the common device fields, or null while no device id is known.
     */
    public DbTable createBaseLog() {
        DbTable log = new DbTable("infolog");
        String did = infoSource.getConfig("DID");
        // Every log method returns early on a null base row, so no event is stored until the DID
        // config exists.
        if (did == null) {
            LogUtil.info(tag, "=======");
            return null;
        }
        log.setValue("did", did);
        log.setValue("logversion", "1001");
        log.setValue("version", "android_V2.0.2");
        log.setValue("ua", infoSource.getConfig("UA"));
        log.setValue("os", infoSource.getConfig("OS"));
        log.setValue("cn1", infoSource.getConfig("CN1"));
        String imei = infoSource.getConfig("IMEI");
        // Missing IMEI, IP, location and uid values become "-". ua, os, cn1 and web are copied as
        // read, even when null.
        log.setValue("cn2", imei == null ? "-" : imei);
        log.setValue("ip", infoSource.getConfig("IP") != null ? infoSource.getConfig("IP") : "-");
        log.setValue("web", infoSource.getConfig("WEB"));
        log.setValue("brand", urlEncode(infoSource.getConfig("BRAND")));
        log.setValue("model", urlEncode(infoSource.getConfig("MODEL")));

        String province = infoSource.getConfig("LOG_LOCATION_PROVINCE") != null ? infoSource
                .getConfig("LOG_LOCATION_PROVINCE") : "-";
        String city = infoSource.getConfig("LOG_LOCATION_CITY") != null ? infoSource
                .getConfig("LOG_LOCATION_CITY") : "-";
        String isp = infoSource.getConfig("LOG_LOCATION_ISP") != null ? infoSource
                .getConfig("LOG_LOCATION_ISP") : "-";
        log.setValue("province", province);
        log.setValue("city", city);
        log.setValue("isp", isp);
        String uid = "-";
        if (infoSource.getConfig("uid") != null)
            uid = infoSource.getConfig("uid");
        // uid also falls back to "-" when it is present but empty.
        log.setValue("uid", TextUtils.isEmpty(uid) ? "-" : uid);
        log.setValue("sessionid", "-");
        log.setValue("timestamp", timestampFormat.format(Calendar.getInstance().getTime()));
        return log;
    }

    /**
     * Play event with type 101 and no list. A null entry is ignored.
     */
    public void logPlay(DbTable currentTrackNo) {

        if (currentTrackNo == null) {
            return;
        }
        DbTable log = createBaseLog();
        if (log == null)
            return;
        // a leading "-" drops the song id, a leading "+" is stripped; both select the alternate bid
        String sid = currentTrackNo.currentKey;
        // For example, key "123" gives bid S01 and sid 123, "+123" gives S11 and sid 123, and "-5"
        // gives S11 and sid "-".
        if (sid.startsWith("-")) {
            log.setValue("bid", "S11");
            sid = "-";
        } else {
            log.setValue("bid", "S01");
            if (sid.startsWith("+")) {
                log.setValue("bid", "S11");
                sid = sid.substring(1);
            }
        }
        log.setValue("type", "101");
        log.setValue("sid", sid);
        log.setValue("ltype", "-");
        log.setValue("lid", "-");
        getInstance().sendLogAsync(log);
    }

    /**
     * Play event with duration, using the same prefix rule as logPlay but with bids S04 and S14.
     */
    public void logPlayWithDuration(DbTable currentTrackNo, int durationTime) {
        if (currentTrackNo == null)
            return;
        DbTable log = createBaseLog();
        if (log == null) {
            return;
        }
        String sid = currentTrackNo.currentKey;
        if (sid.startsWith("-")) {
            log.setValue("bid", "S14");
            sid = "-";
        } else {
            log.setValue("bid", "S04");
            if (sid.startsWith("+")) {
                log.setValue("bid", "S14");
                sid = sid.substring(1);
            }
        }
        log.setValue("type", "101");
        // For example, key 77, singerid 5, albumid 9 and 183500 ms give sid 77&5&9&183, because
        // the milliseconds are cut to whole seconds by integer division.
        log.setValue("sid", sid + "&" + currentTrackNo.getValue("singerid") + "&" + currentTrackNo.getValue("albumid")
                + "&" + (durationTime / 1000));
        log.setValue("ltype", "-");
        log.setValue("lid", "-");
        getInstance().sendLogAsync(log);

    }

    /**
     * Play from a list. Unlike logPlay, the key is stored without prefix handling, ltype is 01 and
     * lid is the list's key.
     */
    public void logPlayWithList(DbTable currentTrackNo, DbTable list) {
        if (currentTrackNo == null || list == null)
            return;
        DbTable log = createBaseLog();
        if (log == null)
            return;
        log.setValue("type", "101");
        log.setValue("sid", currentTrackNo.currentKey);
        log.setValue("bid", "S01");
        log.setValue("ltype", "01");
        log.setValue("lid", list.currentKey);
        getInstance().sendLogAsync(log);
    }

    /**
     * Category click with bid C01. It requires a non-null currentTrackNo. lid is set only when
     * action is 01 and a list is given, and otherwise stays unset in the row.
     */
    public void logCategoryClick(DbTable currentTrackNo, String action, DbTable list) {
        DbTable log = createBaseLog();
        if (log == null)
            return;
        log.setValue("type", "101");
        log.setValue("sid", currentTrackNo.currentKey);
        log.setValue("bid", "C01");
        log.setValue("ltype", action);
        if ("01".equals(action) && list != null) {
            log.setValue("lid", list.currentKey);
        }

        getInstance().sendLogAsync(log);
    }

    /**
     * Song start event. bid is always S04, the key goes in unchanged and packed with singerid,
     * albumid and whole seconds, and listtype is stored as lid.
     */
    public void logSongStart(DbTable currentTrackNo, String listtype, int durationTime) {
        if (currentTrackNo == null)
            return;
        DbTable log = createBaseLog();
        if (log == null)
            return;
        log.setValue("type", "101");
        log.setValue("sid", currentTrackNo.currentKey + "&" + currentTrackNo.getValue("singerid") + "&"
                + currentTrackNo.getValue("albumid") + "&" + (durationTime / 1000));
        log.setValue("bid", "S04");
        log.setValue("ltype", "01");
        log.setValue("lid", listtype);
        getInstance().sendLogAsync(log);
    }

    /**
     * Song action with bids S02 and S12 by the same prefix rule as logPlay. If a list is given,
     * ltype becomes 01 and lid the list's key, replacing the action value.
     */
    public void logSongAction(DbTable currentTrackNo, String action, DbTable list) {
        if (currentTrackNo == null)
            return;
        DbTable log = createBaseLog();
        if (log == null)
            return;
        String sid = currentTrackNo.currentKey;
        if (sid.startsWith("-")) {
            log.setValue("bid", "S12");
            sid = "-";
        } else {
            log.setValue("bid", "S02");
            if (sid.startsWith("+")) {
                log.setValue("bid", "S12");
                sid = sid.substring(1);
            }
        }
        log.setValue("type", "101");
        log.setValue("sid", sid);
        log.setValue("ltype", action);
        log.setValue("lid", "-");
        if (list != null) {
            log.setValue("ltype", "01");
            log.setValue("lid", list.currentKey);
        }
        getInstance().sendLogAsync(log);
    }

    /**
     * Download action. It works like logSongAction but with bids S03 and S13.
     */
    public void logSongDownloadAction(DbTable currentTrackNo, String action, DbTable list) {
        if (currentTrackNo == null)
            return;
        DbTable log = createBaseLog();
        if (log == null)
            return;
        String sid = currentTrackNo.currentKey;
        if (sid.startsWith("-")) {
            log.setValue("bid", "S13");
            sid = "-";
        } else {
            log.setValue("bid", "S03");
            if (sid.startsWith("+")) {
                log.setValue("bid", "S13");
                sid = sid.substring(1);
            }
        }
        log.setValue("type", "101");
        log.setValue("sid", sid);
        log.setValue("ltype", action);
        log.setValue("lid", "-");
        if (list != null) {
            log.setValue("ltype", "01");
            log.setValue("lid", list.currentKey);
        }
        getInstance().sendLogAsync(log);
    }

    /**
     * Recommend click with bid C05. Only a leading + is stripped, a key starting with - is kept as
     * is, and the action code is stored in lid, such as 01, 03 or 02 from the share dialog.
     */
    public void logRecommendClick(DbTable currentTrackNo, String action) {

        if (currentTrackNo == null)
            return;
        DbTable log = createBaseLog();
        if (log == null)
            return;
        String sid = currentTrackNo.currentKey;
        if (sid.startsWith("+")) {
            sid = sid.substring(1);
        }
        log.setValue("type", "101");
        log.setValue("sid", sid);
        log.setValue("bid", "C05");
        log.setValue("ltype", "-");
        log.setValue("lid", action);
        getInstance().sendLogAsync(log);
    }

    /**
     * Search event with bid C03. The song text is URL-encoded, while word and type are stored as
     * given.
     */
    public void logSearch(String song, String word, String type) {
        DbTable log = createBaseLog();
        if (log == null)
            return;
        log.setValue("type", "-");
        log.setValue("sid", "" + urlEncode(song));
        log.setValue("bid", "C03");
        log.setValue("ltype", word);
        log.setValue("lid", type);
        getInstance().sendLogAsync(log);
    }

    /**
     * Login event with bid U01 and the uid in sid.
     */
    public void logUserLogin(String uid) {

        DbTable log = createBaseLog();
        if (log == null)
            return;
        log.setValue("type", "-");
        log.setValue("sid", uid);
        log.setValue("bid", "U01");
        log.setValue("ltype", "-");
        log.setValue("lid", "-");
        getInstance().sendLogAsync(log);
    }

    /**
     * Logout event with bid U02. The caller's datetime string is stored in lid, separate from the
     * row's own timestamp.
     */
    public void logUserLogout(String uid, String datetime) {

        DbTable log = createBaseLog();
        if (log == null)
            return;
        log.setValue("type", "-");
        log.setValue("sid", uid);
        log.setValue("bid", "U02");
        log.setValue("ltype", "-");
        log.setValue("lid", datetime);
        getInstance().sendLogAsync(log);
    }

    /**
     * App start event with bid A01, with every event field set to "-".
     */
    public void logAppStart() {
        DbTable log = createBaseLog();
        if (log == null)
            return;
        log.setValue("type", "-");
        log.setValue("sid", "-");
        log.setValue("bid", "A01");
        log.setValue("ltype", "-");
        log.setValue("lid", "-");
        getInstance().sendLogAsync(log);
    }

    /**
     * Share event with bid S06, storing the raw key.
     */
    public void logSongShare(DbTable currentTrackNo) {
        if (currentTrackNo == null)
            return;
        DbTable log = createBaseLog();
        if (log == null)
            return;
        log.setValue("type", "101");
        log.setValue("sid", currentTrackNo.currentKey);
        log.setValue("bid", "S06");
        log.setValue("ltype", "-");
        log.setValue("lid", "-");
        getInstance().sendLogAsync(log);
    }

    /**
     * Click event with bid C06. It requires a non-null currentTrackNo.
     */
    public void logSongClick(DbTable currentTrackNo) {
        DbTable log = createBaseLog();
        if (log == null)
            return;
        log.setValue("type", "101");
        log.setValue("sid", currentTrackNo.currentKey);
        log.setValue("bid", "C06");
        log.setValue("ltype", "-");
        log.setValue("lid", "-");
        getInstance().sendLogAsync(log);
    }

    /**
     * Comment click with bid C02 and the action in ltype. The list argument is not read.
     */
    public void logCommentClick(DbTable currentTrackNo, String action, DbTable list) {

        if (currentTrackNo == null)
            return;
        DbTable log = createBaseLog();
        if (log == null)
            return;
        log.setValue("type", "101");
        log.setValue("sid", currentTrackNo.currentKey);
        log.setValue("bid", "C02");
        log.setValue("ltype", action);
        log.setValue("lid", "-");
        getInstance().sendLogAsync(log);

    }

    /**
     * Inserts the row on a new thread, then makes sure the upload timer runs. The insert comes
     * first so a newly created timer's first tick can find the row. A row stays in the database
     * until an upload answered with 200 deletes it.
     */
    public void sendLogAsync(DbTable log) {
        final DbTable logEntry = log;
        new Thread(new Runnable() {

            @Override
            public void run() {
                DatabaseManager.execSql(logEntry.insertLogSql());
                startLogTimer();
            }
        }).start();
    }

    /**
     * Page view with type 201 and bid P01.
     */
    public void logPageView(String data) {
        DbTable log = createBaseLog();
        if (log == null)
            return;
        log.setValue("type", "201");
        log.setValue("sid", data);
        log.setValue("bid", "P01");
        log.setValue("ltype", "-");
        log.setValue("lid", "-");
        sendLogAsync(log);
    }

    /**
     * Radio view with type 301 and bid R01.
     */
    public void logRadioView(String data) {
        DbTable log = createBaseLog();
        if (log == null)
            return;
        log.setValue("type", "301");
        log.setValue("sid", data);
        log.setValue("bid", "R01");
        log.setValue("ltype", "-");
        log.setValue("lid", "-");
        getInstance().sendLogAsync(log);
    }

    /**
     * Favorite event with bid S15. sid packs key, singerid and albumid, with no duration, such as
     * 77&5&9.
     */
    public void logSongFavorite(DbTable currentTrackNo) {
        if (currentTrackNo == null)
            return;
        DbTable log = createBaseLog();
        if (log == null)
            return;
        log.setValue("type", "101");
        String songid = currentTrackNo.currentKey + "&" + currentTrackNo.getValue("singerid") + "&"
                + currentTrackNo.getValue("albumid");
        log.setValue("sid", songid);
        log.setValue("bid", "S15");
        log.setValue("ltype", "-");
        log.setValue("lid", "-");
        getInstance().sendLogAsync(log);
    }

    static public final class pageid {
    }

    /**
     * Recommend event with bid S05 and the area code in ltype. The list argument is not read.
     */
    public void logSongRecommend(DbTable currentTrackNo, String area, DbTable list) {
        if (currentTrackNo == null)
            return;
        DbTable log = createBaseLog();
        if (log == null)
            return;
        log.setValue("type", "101");
        log.setValue("sid", currentTrackNo.currentKey);
        log.setValue("bid", "S05");
        log.setValue("ltype", area);
        log.setValue("lid", "-");
        getInstance().sendLogAsync(log);
    }
}
