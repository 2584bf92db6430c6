/*
 * Wraps ContentResolver access to the external MediaStore audio table. Each query method passes a
 * projection, selection and sort order to queryMedia, which returns null instead of throwing;
 * callers check for null and close the cursor. deleteAudioByPath removes the row for one file
 * path, and requestMediaScan asks the system media scanner, by broadcast, to index one file. The
 * album and artist projections include the duration column that MusicFilter reads.
 */
package com.melnolin.local;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.melnolin.OMApplication;

import java.io.File;

/**
 * 
 * 查询本地歌曲的工具类
 * 
 * 
 */
public class MediaQuery {
    /**
     * 查询全部音频, 按标题排序
     */
    public static Cursor queryAudioSortedByTitle(Context context) {
        // A null projection returns every column, which readSongs needs; rows are ordered by
        // TITLE_KEY.
        return queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                null, null, null, MediaStore.Audio.Media.TITLE_KEY);
    }
    
    /**
     * 
     * @param context
     * @param uri
     * @param projections
     * @param selection
     * @param selectionArgs
     * @param sortBy
     * @return
     */
    private static Cursor queryMedia(Context context, Uri uri,
            String[] projections, String selection, String[] selectionArgs,
            String sortBy) {
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        // With no resolver available, the result is null, the same as a failed query.
        if (contentResolver == null) {
            return null;
        }
        
        // Every query first notifies the observers registered on the URI, and only then runs.
        contentResolver.notifyChange(uri, null);
        // Any exception thrown by the query is swallowed and leaves cursor null, so callers see
        // null rather than an error.
        try {
            cursor = contentResolver.query(uri,
                    projections,
                    selection,
                    selectionArgs,
                    sortBy);
        } catch (Exception exception) {
            // do nothing
        }
        
        return cursor;
    }
    
    /**
     * @param context
     * @param musicPath
     */
    public static void deleteAudioByPath(Context context, String musicPath) {
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return;
        }
        // Deletes every row whose DATA column equals musicPath, passed as a bound selection
        // argument, then notifies the observers of the audio URI.
        contentResolver.delete(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                MediaStore.Audio.Media.DATA + " = ?",
                new String[] { musicPath });
        contentResolver.notifyChange(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
    }
    
    public static void requestMediaScan(String path){
    	// A null path is ignored. Otherwise the file URI is broadcast through the application
    	// instance, so no Context parameter is needed.
    	if(path!=null){
    		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    		intent.setData(Uri.fromFile(new File(path)));
    		OMApplication.getInstance().sendBroadcast(intent);
    	}
    }
    
    /**
     * 查询所有音频的路径
     * @param context Activity Context
     * @return Cursor cursor
     */
    public static Cursor queryAudioPaths(Context context) {
        // Fetches only the DATA column, which is all loadFolders reads.
        return queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                new String [] {MediaStore.MediaColumns.DATA}, null, null, MediaStore.Audio.Media.TITLE_KEY);
    }
    /**
     * 根据路径查询音频信息
     * @param context Activity Context
     * @return Cursor cursor
     */
    public static Cursor queryAudioByPath(Context context, String path) {
    	// Matches rows whose DATA equals the given path exactly; saveSong uses the first of them.
    	return queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
        		null, MediaStore.Audio.Media.DATA + " = ?", new String[]{path}, MediaStore.Audio.Media.TITLE_KEY);
    }

    /**
     * 本地专辑列表
     * 
     * @param conetxt
     *            Activity Context
     * @return Cursor cursor
     */
    public static Cursor queryAlbums(Context conetxt) {
        // Sorted by album name. The projection includes ALBUM_ID, ALBUM, ARTIST, ARTIST_ID and
        // DURATION, the columns readAlbums and MusicFilter read.
        return queryMedia(conetxt,
        		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        		new String[] {
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.IS_RINGTONE,
                        MediaStore.Audio.Media.IS_NOTIFICATION,
                        MediaStore.Audio.Media.IS_ALARM },
                null, null, MediaStore.Audio.Media.ALBUM);
    }
    
    /**
     * 本地艺人列表
     * 
     * @param conetxt
     *            Activity Context
     * @return Cursor cursor
     */
    public static Cursor queryArtists(Context conetxt) {
        // Sorted by artist name, with ARTIST_ID, ARTIST and DURATION for readArtists and
        // MusicFilter.
        return queryMedia(conetxt,
        		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {
                        MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.IS_RINGTONE,
                        MediaStore.Audio.Media.IS_NOTIFICATION,
                        MediaStore.Audio.Media.IS_ALARM },
                null, null, MediaStore.Audio.Media.ARTIST);
    }
}
