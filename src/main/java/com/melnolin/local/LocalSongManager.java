/*
 * Keeps the local music tables (songs, albums, artists) and the recent-listen table in the
 * database, building every SQL statement as a string through escapeSql and sqlLiteral. Two scan
 * paths fill the tables. refreshLocalLibrary loads songs, albums and artists through
 * LocalMusicLoader and then replaces each table wholesale, while scanFolders saves audio files
 * folder by folder. Both finish with updateSongCounts and report progress from 0 to 100 to an
 * optional ScanListener, stopping early once it reports cancellation. deleteLocalSongs removes
 * songs and cascades album and artist counts into both the tables and two views found through
 * UIEventBus. The getters turn query rows into DbTable objects and return null rather than an
 * empty array when nothing matches, and updateRecentListen keeps the recent-listen table at no
 * more than 500 rows.
 */
package com.melnolin.local;

import com.melnolin.R;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnolin.datamodel.DmNSong;
import com.melnolin.framework.database.DatabaseManager;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.ui.UIEventBus;
import com.melnolin.tool.Tool_PlayCtrl;
import com.melnolin.vc.VCMyMusicNSongAlbum;
import com.melnolin.vc.VCMyMusicNSongArtist;
import com.melnolin.vc.VCMyMusicRecentListen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalSongManager
{
    /**
     * Tag passed to LogUtil when deleteLocalSongs or updateRecentListen logs.
     */
    static String logTag = "ToToLocal";

    /**
     * Reset to false at the start of deleteLocalSongs and read in its finally block, where a true
     * value pauses playback through Tool_PlayCtrl.
     */
    static private boolean playlistChanged = false;

    // 转义SQL字符串中的单引号
    static private String escapeSql(String p_value)
    {
        // A null value stays null, so callers that concatenate the result get the text "null"
        // inside their quotes.
        if(p_value == null)
            return null;
        // Doubling each quote keeps a value inside its SQL string literal, e.g. it's becomes
        // it''s.
        return p_value.replace("'", "''");
    }

    // 生成SQL字面量：数字原样输出，其余按字符串转义并加引号
    static private String sqlLiteral(String p_value)
    {
        // Returns the bare SQL keyword null, not a quoted string.
        if(p_value == null)
            return "null";
        // Only plain decimal numbers with an optional sign and fraction pass unquoted, e.g. "12"
        // and "-3.5" stay as they are, while "12a" or "1e5" fall through to quoting.
        if(p_value.matches("[+-]?\\d+(\\.\\d+)?"))
            return p_value;
        // For example abc'd becomes 'abc''d'.
        return "'" + escapeSql(p_value) + "'";
    }

    /**
     * Matches songs whose name starts with p_name, since the pattern appends %; a % or _ inside
     * p_name also acts as a LIKE wildcard.
     */
    static public String findSingerName(String p_name)
    {
        String sql = "select singername from infosongresource where songname like '" + escapeSql(p_name) + "%'";
        Cursor cur = DatabaseManager.rawQuery2(sql);
        String result = null;
        // Only the first matching row is read; with no match the result stays null.
        if(cur != null && cur.getCount() >= 1)
        {
            cur.moveToFirst();
            result = cur.getString(0);
            cur.close();
        }

        return result;
    }

    /**
     * Loading of all three lists finishes before any table is touched, so a cancel during loading
     * leaves the stored library unchanged.
     */
    static public void refreshLocalLibrary(Context ct, ScanListener p_listener)
    {
        // Cancellation is checked between each stage; a cancelled run returns without reporting
        // 100.
        if(isCancelled(p_listener))
        {
            return;
        }
        List<DbTable> lst_song = LocalMusicLoader.loadSongs(ct, p_listener);
        if(isCancelled(p_listener))
        {
            return;
        }
        List<DbTable> lst_album = LocalMusicLoader.loadAlbums(ct, p_listener);
        if(isCancelled(p_listener))
        {
            return;
        }
        List<DbTable> lst_artist = LocalMusicLoader.loadArtists(ct, p_listener);
        if(isCancelled(p_listener))
        {
            return;
        }
        // Saving songs, albums and artists reports 37 to 84, and updateSongCounts then reports 89
        // and 94 before the final 100.
        saveLocalSongs(p_listener, lst_song);
        if(isCancelled(p_listener))
        {
            return;
        }
        saveLocalAlbums(p_listener, lst_album);
        if(isCancelled(p_listener))
        {
            return;
        }
        saveLocalArtists(p_listener, lst_artist);
        if(isCancelled(p_listener))
        {
            return;
        }
        // Counts are recomputed from infolocalsong after all three tables have been replaced, so
        // every album and artist count reflects the new song rows.
        updateSongCounts(p_listener);
        if(isCancelled(p_listener))
        {
            return;
        }
        reportProgress(p_listener, 100);
    }

    /**
     * Unlike refreshLocalLibrary, this adds the audio files of each folder through
     * LocalMusicLoader.saveSong and does not clear the existing tables first.
     */
    static public void scanFolders(Context ct, ScanListener p_listener, ArrayList<String> p_lst_folderPath)
    {
        reportProgress(p_listener, 0);
        // A null or empty folder list jumps straight from 0 to 100 without touching the database.
        if(p_lst_folderPath == null || p_lst_folderPath.size() <= 0)
        {
            reportProgress(p_listener, 100);
            return;
        }

        // Splits 85 points across folders; with more than 85 folders the integer division gives 0,
        // which is raised to 1.
        int inc = 85 / p_lst_folderPath.size();
        if(inc < 1) inc = 1;

        int progress = 1;
        for(int i=0; i<p_lst_folderPath.size(); ++i)
        {
            File folder = new File(p_lst_folderPath.get(i));
            // listFiles returns null when the path is not a readable directory, and such a folder
            // is skipped apart from the per-folder progress step below.
            File[] files = folder.listFiles(new AudioFileFilter());
            if(files != null && files.length > 0)
            {
                // inc is divided in place and never reset, so each folder's share is derived from
                // the previous one. For example, with 2 folders inc starts at 42; a first folder
                // of 10 files gives 4, so progress runs 5, 9 … 41, and a second folder of 3 files
                // gives 4/3 = 1.
                inc /= files.length;
                if(inc < 1) inc = 1;
                for(File f : files)
                {
                    if(isCancelled(p_listener))
                    {
                        return;
                    }
                    String path = f.getPath();
                    LocalMusicLoader.saveSong(ct, path);
                    progress+=inc;
                    // Per-file reports stop below 75, leaving the range from 75 to 84 for the
                    // folder steps and the fixed report that follows.
                    if(progress < 75)
                        reportProgress(p_listener, progress);
                }
            }

            // After each folder, progress is reported and advanced again unless inc has shrunk to
            // 1 and progress is past 78; in the example above, 41 is reported and progress becomes
            // 45.
            if(inc != 1 || progress <= 78)
            {
                reportProgress(p_listener, progress);
                progress+=inc;
            }
        }

        // Reported whatever progress reached, before the counts are recomputed.
        reportProgress(p_listener, 84);
        if(isCancelled(p_listener))
        {
            return;
        }

        updateSongCounts(p_listener);
        if(isCancelled(p_listener))
        {
            return;
        }
        reportProgress(p_listener, 100);
    }

    /**
     * Every row of localSongs must carry songid, albumid, singerid and path values, since each is
     * read per song.
     */
    static public void deleteLocalSongs(Context ct, DbTable[] localSongs)
    {
        playlistChanged = false;

        // All table changes for the whole batch run inside one transaction on the writable
        // database.
        SQLiteDatabase db = DatabaseManager.writableDatabase();
        db.beginTransaction();
        try
        {
            for(int i=0; i<localSongs.length; ++i)
            {
                // 删除歌曲信息
                DatabaseManager.execSql("delete from infolocalsong where songid=" + sqlLiteral(localSongs[i].getValue("songid")));

                // 更新专辑信息
                VCMyMusicNSongAlbum vcNSongAlbum = (VCMyMusicNSongAlbum)UIEventBus.getInstance().findView(R.id.vc_mymusic_nsongs_album);
                // The album view's count is decremented alongside the table so the on-screen list
                // matches without a reload; if the view lookup yields null, the exception ends the
                // loop in the catch below.
                vcNSongAlbum.decrementSongCount(localSongs[i].getValue("albumid"));
                DatabaseManager.execSql("update infolocalalbum set songcount=songcount-1 where albumid='" + escapeSql(localSongs[i].getValue("albumid")) + "'");

                // 更新歌手信息
                VCMyMusicNSongArtist vcNSongArtist = (VCMyMusicNSongArtist)UIEventBus.getInstance().findView(R.id.vc_mymusic_nsongs_artist);
                vcNSongArtist.decrementSongCount(localSongs[i].getValue("singerid"));
                DatabaseManager.execSql("update infolocalartist set songcount=songcount-1 where singerid= '" + escapeSql(localSongs[i].getValue("singerid")) + "'");
                // This must run before the next delete, because its subquery finds artists through
                // albums whose songcount has just reached 0. An artist with one emptied album
                // loses one album from albumcount.
                DatabaseManager.execSql(" update infolocalartist set albumcount=albumcount-1 where  singerid in (select singerid from infolocalalbum where songcount=0)");
                // Albums and artists with no songs left are removed, so deleting an album's last
                // song also removes its album row and, if that was the artist's last song, the
                // artist row.
                DatabaseManager.execSql(" delete from infolocalalbum where songcount=0");
                DatabaseManager.execSql(" delete from infolocalartist where songcount=0");

                // File removal happens only when MusicFilter enables it. Deleted files are not
                // restored if the transaction later rolls back.
                if(MusicFilter.isLineDeleteEnabled())
                {
                    // 删除sd卡数据文件
                    String path = localSongs[i].getValue("path");
                    File f = new File(path);
                    if(f.exists())
                    {
                        f.delete();
                    }
                    if(ct != null)
                    {
                        // Also removes the entry from the system media index, but only when a
                        // Context is supplied.
                        MediaQuery.deleteAudioByPath(ct, path);
                    }
                }
            }
            // Marked successful only after every song has been processed; an exception skips this,
            // so endTransaction rolls the batch back.
            db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            LogUtil.error(logTag, "deleteLocalSong() failed! Error msg:" + (e.getMessage()==null?"no catch error msg!" : e.getMessage()));
        }
        finally
        {
            // endTransaction runs in finally so the transaction is always closed, whether the
            // batch committed or failed.
            db.endTransaction();
            if(playlistChanged)
                Tool_PlayCtrl.getInstance().pause();
        }
    }

    static public void addToRecentSongs(DbTable info)
    {
        // Songs whose songid begins with "-" are never added, and a null row or a row with a null
        // songid is ignored.
        if(info != null && info.getValue("songid") != null && !info.getValue("songid").startsWith("-"))
        {
            // The row is handed to the data model behind the recent-listen view, which loads it
            // itself. The call has no effect when that model has no songs object.
            DmNSong song = ((VCMyMusicRecentListen)UIEventBus.getInstance().findView(R.id.viewRecentListen)).getSongs();
            if(song != null)
            {
                song.setPendingSongs(new DbTable[]{info});
                song.requestLoad(536870912, 9);
            }
        }
    }

    /**
     * Recounts instead of trusting the stored songcount, so each album and artist count equals its
     * rows in infolocalsong; an album with no songs gets 0 and is kept.
     */
    static private void updateSongCounts(ScanListener p_listener)
    {
        // 更新专辑的歌曲数量
        Cursor cur_album = DatabaseManager.rawQuery2("select albumid from infolocalalbum");
        if(cur_album != null)
        {
            int count = cur_album.getCount();
            if(count > 0)
            {
                // All ids are copied and the cursor is closed before any update runs, so the
                // update loop never works against an open cursor over the table it changes.
                String ids[] = new String[count];
                int i = 0;
                while(cur_album.moveToNext())
                {
                    ids[i++] = cur_album.getString(0);
                }
                cur_album.close();
                for(i=0; i<count; ++i)
                {
                    Cursor cur = DatabaseManager.rawQuery2("select songid from infolocalsong where albumid = '" + escapeSql(ids[i]) + "'");
                    if(cur != null)
                    {
                        // The count is the number of matching song rows, e.g. three songs with
                        // this albumid set songcount to 3.
                        int songCount = cur.getCount();
                        cur.close();
                        DatabaseManager.execSql("update infolocalalbum set songcount= " + songCount + " where albumid= '" + escapeSql(ids[i]) + "'");
                    }
                }
            }
            else
            {
                // An empty result still needs its cursor closed, which the branch above does only
                // after copying.
                cur_album.close();
            }
        }
        // Fixed progress points 89 and 94 bracket the artist pass, matching the values
        // refreshLocalLibrary expects between 84 and 100.
        reportProgress(p_listener, 89);

        // 更新歌手的歌曲数量
        Cursor cur_artist = DatabaseManager.rawQuery2("select singerid from infolocalartist");
        if(cur_artist != null)
        {
            int count = cur_artist.getCount();
            if(count > 0)
            {
                String ids[] = new String[count];
                int i = 0;
                while(cur_artist.moveToNext())
                {
                    ids[i++] = cur_artist.getString(0);
                }
                cur_artist.close();
                for(i=0; i<count; ++i)
                {
                    // Same recount as for albums, keyed by singerid against infolocalsong.
                    Cursor cur = DatabaseManager.rawQuery2("select songid from infolocalsong where singerid = '" + escapeSql(ids[i]) + "'");
                    if(cur != null)
                    {
                        int songCount = cur.getCount();
                        cur.close();
                        DatabaseManager.execSql("update infolocalartist set songcount= " + songCount + " where singerid= '" + escapeSql(ids[i]) + "'");
                    }
                }
            }
            else
            {
                cur_artist.close();
            }
        }
        reportProgress(p_listener, 94);
    }

    static private void reportProgress(ScanListener p_listener, int p_progress)
    {
        // A null listener is allowed; progress is then dropped.
        if(p_listener != null)
            p_listener.onProgress(p_progress);
    }

    static private boolean isCancelled(ScanListener p_listener)
    {
        // With no listener the scan can never be cancelled.
        if(p_listener != null)
            return p_listener.isCancelled();

        return false;
    }

    /**
     * Replaces the whole infolocalsong table: all rows are deleted before the scanned rows are
     * written, so songs not in p_list disappear.
     */
    static private void saveLocalSongs(ScanListener p_listener, List<DbTable> p_list)
    {
        // 删除本地歌曲表
        DbTable deleteSql = new DbTable("infolocalsong");
        DatabaseManager.execSql(deleteSql.deleteAllSql());
        reportProgress(p_listener, 37);

        // 将扫面到的本地歌曲入表
        DbTable[] rows = new DbTable[p_list.size()];
        for(int i = 0; i<rows.length; ++i)
        {
            DbTable dt = (DbTable)p_list.get(i);
            // Each row is copied, so the rows written are independent objects from those in the
            // list handed in by the caller.
            rows[i]= dt.copy();
        }
        reportProgress(p_listener, 39);
        DatabaseManager.replaceRows(rows);
        reportProgress(p_listener, 46);
        // 更新音乐厅下载
        String sql="";
        // Marks with status 1 every saved song that relfoldersong links to folder 1000002.
        sql+=" update infolocalsong set status=1 where songid in ( select songid from ";
        sql+=" relfoldersong  where folderid =1000002)";
        DatabaseManager.execSql(sql);
        reportProgress(p_listener, 48);
    }

    /**
     * Same delete-then-replace pattern as saveLocalSongs, for infolocalalbum; songcount is fixed
     * afterwards by updateSongCounts.
     */
    static private void saveLocalAlbums(ScanListener p_listener, List<DbTable> p_list)
    {
        // 删除本地专辑表
        DbTable deleteSql = new DbTable("infolocalalbum");
        DatabaseManager.execSql(deleteSql.deleteAllSql());
        reportProgress(p_listener, 63);

        // 将扫面到的本地专辑入表
        DbTable[] rows = new DbTable[p_list.size()];
        for(int i = 0; i<rows.length; ++i)
        {
            DbTable dt = (DbTable)p_list.get(i);
            rows[i]= dt.copy();
        }
        DatabaseManager.replaceRows(rows);
        reportProgress(p_listener, 72);
    }

    /**
     * Same delete-then-replace pattern for infolocalartist.
     */
    static private void saveLocalArtists(ScanListener p_listener, List<DbTable> p_list)
    {
        // 删除本地歌手表
        DbTable deleteSql = new DbTable("infolocalartist");
        DatabaseManager.execSql(deleteSql.deleteAllSql());
        reportProgress(p_listener, 76);

        // 将扫面到的本地歌手入表
        DbTable[] rows = new DbTable[p_list.size()];
        for(int i = 0; i<rows.length; ++i)
        {
            DbTable dt = (DbTable)p_list.get(i);
            rows[i]= dt.copy();
        }
        DatabaseManager.replaceRows(rows);
        reportProgress(p_listener, 84);
    }

    /**
     * Returns every local song with ten fixed columns, or null when the table is empty.
     */
    static public DbTable[] getLocalSongs()
    {
        String sql_songlocal = "select songid ,songname ,singerid ,singername ,albumid ,albumname ,status ,duration, size, path from infolocalsong";
        Cursor cur = DatabaseManager.rawQuery2(sql_songlocal);
        DbTable[] results = null;
        if(cur != null && cur.getCount() >= 1)
        {
            results = new DbTable[cur.getCount()];
            int index = 0;
            while(cur.moveToNext())
            {
                results[index] = new DbTable("infolocalsong");
                String songid = cur.getString(0);
                // 不以"-"开头的songid统一加"+"前缀
                if(songid != null && !songid.startsWith("-"))
                    songid = "+" + songid;
                results[index].setValue("songid", songid);
                results[index].setValue("songname", cur.getString(1));
                results[index].setValue("singerid", cur.getString(2));
                results[index].setValue("singername", cur.getString(3));
                results[index].setValue("albumid", cur.getString(4));
                results[index].setValue("albumname", cur.getString(5));
                results[index].setValue("status", cur.getString(6));
                // Duration and size are read as ints and stored as their decimal text.
                results[index].setValue("duration", String.valueOf(cur.getInt(7)));
                results[index].setValue("size", String.valueOf(cur.getInt(8)));
                results[index].setValue("path", cur.getString(9));
                index++;
            }
            cur.close();
        }
        return results;
    }

    /**
     * Unlike getLocalSongs, the songid here is returned as stored, with no "+" prefix added.
     */
    static public DbTable getLocalSongByPath(String path)
    {
        DbTable song = null;

        if(path == null)
            return song;

        String sql_songlocal = "select songid ,songname ,singerid ,singername ,albumid ,albumname ,status ,duration, size, path from infolocalsong where path='" + escapeSql(path) + "'";
        Cursor cur = DatabaseManager.rawQuery2(sql_songlocal);
        // Only the first row with this exact path is used; with no match, or a null path, the
        // result is null.
        if(cur != null && cur.getCount() >= 1)
        {

            cur.moveToFirst();
            song = new DbTable("infolocalsong");
            song.setValue("songid", cur.getString(0));
            song.setValue("songname", cur.getString(1));
            song.setValue("singerid", cur.getString(2));
            song.setValue("singername", cur.getString(3));
            song.setValue("albumid", cur.getString(4));
            song.setValue("albumname", cur.getString(5));
            song.setValue("status", cur.getString(6));
            song.setValue("duration", String.valueOf(cur.getInt(7)));
            song.setValue("size", String.valueOf(cur.getInt(8)));
            song.setValue("path", cur.getString(9));
            cur.close();
        }

        return song;
    }

    static public DbTable[] getSongsBySinger(String singerId)
    {
        // 查找歌手对应的所有歌曲
        String sql_song= "select * from infolocalsong where singerid = " + sqlLiteral(singerId);
        DbTable[] results = null;
        Cursor cur = DatabaseManager.rawQuery2(sql_song);

        if(cur != null && cur.getCount() >= 1)
        {
            results = new DbTable[cur.getCount()];
            int index = 0;
            while(cur.moveToNext())
            {
                DbTable song = new DbTable("infolocalsong");
                // Fills the row from every column of the select *, not a fixed column list.
                song.fillFromCursor(cur);

                // 不以"-"开头的songid统一加"+"前缀
                if(song != null && song.getValue("songid") != null)
                {
                    String songid = song.getValue("songid");
                    if(songid != null && !songid.startsWith("-"))
                        song.setValue("songid", "+" + songid);
                }
                results[index] = song;
                index++;
            }
            cur.close();
            // Returns null when the singer has no songs, never an empty array.
            return results;
        }
        return null;
    }

    /**
     * Returns one row per artist with songcount as text, or null when the table is empty.
     */
    static public DbTable[] getLocalArtists()
    {
        String sql_songlocal = "select singerid ,singername ,songcount from infolocalartist";
        Cursor cur = DatabaseManager.rawQuery2(sql_songlocal);
        DbTable[] results = null;
        if(cur != null && cur.getCount() >= 1)
        {
            results = new DbTable[cur.getCount()];
            int index = 0;
            while(cur.moveToNext())
            {
                results[index] = new DbTable("infolocalartist");
                results[index].setValue("singerid", cur.getString(0));
                results[index].setValue("singername", cur.getString(1));
                results[index].setValue("songcount", String.valueOf(cur.getInt(2)));
                index++;
            }
            cur.close();
        }
        return results;
    }

    /**
     * Returns one row per album with songcount as text, or null when the table is empty.
     */
    static public DbTable[] getLocalAlbums()
    {
        String sql_songlocal = "select albumid ,albumname ,songcount from infolocalalbum";
        Cursor cur = DatabaseManager.rawQuery2(sql_songlocal);
        DbTable[] results = null;
        if(cur != null  && cur.getCount() >= 1)
        {
            results = new DbTable[cur.getCount()];
            int index = 0;
            while(cur.moveToNext())
            {
                results[index] = new DbTable("infolocalalbum");
                results[index].setValue("albumid", cur.getString(0));
                results[index].setValue("albumname", cur.getString(1));
                results[index].setValue("songcount", String.valueOf(cur.getInt(2)));
                index++;
            }
            cur.close();
        }
        return results;
    }

    static public DbTable[] getSongsByAlbum(String albumid)
    {
        //查找专辑对应的所有歌曲
        String sql_song = "select * from infolocalsong where albumid = " + sqlLiteral(albumid);
        DbTable[] results = null;
        Cursor cur_song = DatabaseManager.rawQuery2(sql_song);
        if(cur_song != null && cur_song.getCount() >= 1)
        {
            results = new DbTable[cur_song.getCount()];
            int index = 0;
            while(cur_song.moveToNext())
            {
                // 填入结果集向量
                DbTable song = new DbTable("infolocalsong");
                song.fillFromCursor(cur_song);

                // 不以"-"开头的songid统一加"+"前缀
                if(song != null && song.getValue("songid") != null)
                {
                    String songid = song.getValue("songid");
                    if(songid != null && !songid.startsWith("-"))
                        song.setValue("songid", "+" + songid);
                }
                results[index] = song;
                index++;
            }
            cur_song.close();
        }
        return results;
    }

    static public DbTable[] getRecentListens()
    {
        // Newest first: rows are ordered by the time column, which updateRecentListen fills with
        // the current millisecond clock.
        String sql = "select songid ,songname ,singerid ,singername ,albumid ,albumname ,time ,songstyle ,status from inforecentlisten order by time desc";
        Cursor cursor = DatabaseManager.rawQuery2(sql);
        DbTable[] results = null;
        if(cursor != null && cursor.getCount() >= 1)
        {
            results = new DbTable[cursor.getCount()];
            int index = 0;
            cursor.moveToFirst();

            // Walks from the first row until past the last, equivalent to the moveToNext loops
            // used elsewhere.
            while (!cursor.isAfterLast())
            {
                results[index] = new DbTable("inforecentlisten");

                results[index].setValue("songid", cursor.getString(0));
                results[index].setValue("songname", cursor.getString(1));
                results[index].setValue("singerid", cursor.getString(2));
                results[index].setValue("singername", cursor.getString(3));
                results[index].setValue("albumid", cursor.getString(4));
                results[index].setValue("albumname", cursor.getString(5));
                results[index].setValue("time", cursor.getString(6));
                results[index].setValue("songstyle", cursor.getString(7));
                results[index].setValue("status", cursor.getString(8));
                cursor.moveToNext();
                index++;
            }
            cursor.close();
        }
        return results;
    }	/**
     *
     * 功 能：删除最近收听信息
     *
     * @param info
     *
     */

    public static void deleteRecentListenSong(DbTable info)
    {
        if(info != null)
        {
            // Removes every recent-listen row with this songid; a null info does nothing.
            String sql = "delete from inforecentlisten where songid = " + sqlLiteral(info.getValue("songid"));
            DatabaseManager.execSql(sql);
        }
    }

    public static void deleteRecentListens(DbTable[] listensToDel)
    {
        // Null or empty input returns at once.
        if(listensToDel == null || listensToDel.length <= 0)
        {
            return;
        }

        for(int i = 0; i < listensToDel.length; ++i)
        {
            // One delete statement per entry, issued without a transaction, so entries already
            // deleted stay deleted if a later one fails.
            String sql = "delete from inforecentlisten where songid = " + sqlLiteral(listensToDel[i].getValue("songid"));
            DatabaseManager.execSql(sql);
        }
    }

    /**
     *
     * 功 能：获取最近 收听数量
     *
     *
     */

    public static int getRecentListenCount()
    {
        // The count is the number of rows returned, and 0 when the query yields no cursor.
        String sql = "select songid from inforecentlisten";
        Cursor cursor =DatabaseManager.rawQuery2(sql);
        int returnValue = 0;
        if(cursor == null)
        {}
        else
        {
            returnValue = cursor.getCount();
            cursor.close();
        }
        return returnValue;
    }

    /*
     * 数据库操作方法
     */

    /**
     *
     * 功 能：更新最近收听表
     *
     * @param info 待更新数据，songid字段作为条件； 其余字段均用作更新
     *
     */

    public static void updateRecentListen(DbTable info)
    {
        LogUtil.error(logTag, "info:"+info);
        if(info != null)
        {
            // The songid decides between insert and update; the other fields supply the stored
            // values.
            String songid = info.getValue("songid");
            //判断要插入的信息在数据库中是否已经存在，不存在则插入,否则不插入
            String sql = "select songid from inforecentlisten where songid = " + sqlLiteral(songid);

            // One timestamp is taken before the query, so the inserted or updated row gets the
            // same time value in every branch.
            String timeStr = "" + System.currentTimeMillis();

            Cursor cursor = DatabaseManager.rawQuery2(sql);
            if(cursor != null)
            {
                cursor.moveToFirst();
                // No existing row with this songid means a new entry must be added, subject to the
                // 500-row cap.
                if(cursor.getCount() < 1)
                {
                    cursor.close();
                    cursor = null;
                    //判断表中是否已经存在500条信息，存在，则删除最早收听的一条信息，然后插入新数据
                    sql = "select count(songid) from inforecentlisten";
                    cursor = DatabaseManager.rawQuery2(sql);

                    if(cursor != null)
                    {
                        cursor.moveToFirst();
                        int count = cursor.getInt(0);
                        cursor.close();
                        cursor = null;
                        //表中少于500条
                        if(count < 500)
                        {
                            //插入一条新数据
                            sql = "insert into inforecentlisten (songid, songname, singerid, singername, albumid, albumname, time, songstyle, status) values( '"
                                    +escapeSql(songid)+ "', '"+
                                    escapeSql(info.getValue("songname")) + "', '" +
                                    escapeSql(info.getValue("singerid")) + "', '" +
                                    escapeSql(info.getValue("singername")) + "', '" +
                                    escapeSql(info.getValue("albumid")) + "', '" +
                                    escapeSql(info.getValue("albumname")) + "', '" +
                                    timeStr+ "', '" +
                                    escapeSql(info.getValue("songstyle")) + "', '" +
                                    escapeSql(info.getValue("status")) + "' )";
                            DatabaseManager.execSql(sql);
                        }
                        else
                        {
                            //先删除时间最早那条
                            sql = "select songid from inforecentlisten order by time asc limit 1";
                            cursor = DatabaseManager.rawQuery2(sql);
                            if(cursor != null)
                            {
                                cursor.moveToFirst();
                                String infid = cursor.getString(0);
                                cursor.close();
                                cursor = null;
                                // Deletes by the oldest row's songid, which goes through
                                // sqlLiteral like the other recent-listen deletes.
                                sql = "delete from inforecentlisten where songid = " + sqlLiteral(infid);
                                DatabaseManager.execSql(sql);
                                //新加入一条数据
                                sql = "insert into inforecentlisten (songid, songname, singerid, singername, albumid, albumname, time, songstyle, status) values( '"
                                        +escapeSql(songid)+ "', '"+
                                        escapeSql(info.getValue("songname")) + "', '" +
                                        escapeSql(info.getValue("singerid")) + "', '" +
                                        escapeSql(info.getValue("singername")) + "', '" +
                                        escapeSql(info.getValue("albumid")) + "', '" +
                                        escapeSql(info.getValue("albumname")) + "', '" +
                                        timeStr+ "', '" +
                                        escapeSql(info.getValue("songstyle")) + "', '" +
                                        escapeSql(info.getValue("status")) + "' )";
                                DatabaseManager.execSql(sql);
                            }
                        }
                    }
                }
                else
                {
                    // An existing entry is refreshed in place, so the same song is never listed
                    // twice and moves to the top of getRecentListens through its new time.
                    cursor.close();
                    cursor = null;
                    //已经存在改条记录
                    String set = "songname='" + escapeSql(info.getValue("songname"))+ "',";
                    set +="singerid='" + escapeSql(info.getValue("singerid"))+ "',";
                    set +="albumid='" + escapeSql(info.getValue("albumid"))+ "',";
                    set +="albumname='" + escapeSql(info.getValue("albumname"))+ "',";
                    set +="time='" + timeStr+ "',";
                    set +="songstyle='" + escapeSql(info.getValue("songstyle"))+ "',";
                    set +="status='" + escapeSql(info.getValue("status"))+ "'";
                    sql = "update inforecentlisten set "+ set+" where songid='" + escapeSql(info.getValue("songid")) + "'";
                    DatabaseManager.execSql(sql);
                }
            }
        }
    }
}
