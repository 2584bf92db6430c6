/*
 * Builds DbTable rows for local songs, albums, artists and folders from the MediaStore cursors
 * that MediaQuery returns, and can save one song with its artist and album to the database. Each
 * public loader runs a query and hands the cursor to a private reader, which closes it and returns
 * an empty list when the query gave null. The song, album and artist scans report progress to an
 * optional ScanListener in the consecutive ranges 0–12, 13–24 and 25–36, so a caller that runs
 * them in that order sees one rising value. Text fields pass through StringDeal. Artist and album
 * ids get a "-" prefix, and song ids get "+" or "-".
 */
package com.melnolin.local;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.melnolin.framework.database.DatabaseManager;
import com.melnolin.framework.database.DbTable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * 本地音频扫描
 * 
 * 
 */
public class LocalMusicLoader {
	/**
	 * Normalises a MediaStore text value. Null, blank after trim, or any value containing
	 * "<unknown>" becomes "未知", and anything else is returned unchanged. For example, "<unknown>
	 * artist" becomes "未知".
	 */
	private static String StringDeal(String str){
		if(str == null){
			return "未知";
		}else if(str.trim().length() == 0){
			return "未知";
		}else if(str.indexOf("<unknown>")>-1){
			return "未知";
		}
		return str;
	}
	/**
	 * 本地音乐列表扫描
	 * @param context
	 * @param listener
	 * @return 歌曲列表
	 */
	public static List<DbTable> loadSongs(Context context,ScanListener listener) {
		// Reports progress 0 before the query and 1 after it; readSongs continues from 2.
		reportProgress(listener, 0);
		Cursor queryAudioSortedByTitle = MediaQuery.queryAudioSortedByTitle(context);
		reportProgress(listener, 1);
		return readSongs(queryAudioSortedByTitle,listener);
	}
	/**
	 * 本地音乐列表读取
	 * 
	 * @param cursor
	 * @param listener
	 * @return
	 */
	private static List<DbTable> readSongs(Cursor cursor,ScanListener listener) {
		List<DbTable> mSongs = new ArrayList<DbTable>();
		// MediaQuery returns null on error, and that yields an empty list here rather than null.
		if (cursor == null) {
			return mSongs;
		}
		
		// Column indexes are looked up once. The cursor comes from a query with no projection, so
		// it returns every column.
		final int SONG_ID_COLUMN_INDEX = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
		final int SONG_DISPLAY_NAME_INDEX = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME);
		final int SONG_ARTIST_ID_COLUMN_INDEX = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
		final int SONG_ARTIST_NAME_COLUMN_INDEX = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
		final int SONG_ALBUM_ID_COLUMN_INDEX = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
		final int SONG_ALBUM_NAME_COLUMN_INDEX = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
		final int SONG_PATH_COLUMN_INDEX = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
		final int SONG_DURATION_COLUMN_INDEX = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
		final int SONG_SIZE_COLUMN_INDEX = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
		
		reportProgress(listener, 2);

		DbTable song;

		// cursorCount is the total row count, fixed before the loop. tCount is the next progress
		// value after the 2 reported above.
		final int cursorCount = cursor.getCount();
		int tCount = 3;
		while (cursor.moveToNext()) {
			// Skips the row when MusicFilter's IS_TIMEFILTER preference is on and the row's
			// duration is under 60000 ms.
			if(MusicFilter.passesFilters(cursor)){
				continue;
			}
			song = new DbTable("infolocalsong");

			String songid = cursor.getString(SONG_ID_COLUMN_INDEX);
			String songname = cursor.getString(SONG_DISPLAY_NAME_INDEX);
			// Cuts the display name at the first "_middle" before the singer lookup. So
			// "abc_middle.mp3" becomes "abc" and also loses its extension here.
			if(songname!=null && songname.indexOf("_middle")>-1){
				songname = songname.substring(0, songname.indexOf("_middle"));
			}
			String singername = LocalSongManager.findSingerName(songname);
			// The id sign records whether a singer name was found for the trimmed display name:
			// "+" when findSingerName returns non-null, "-" otherwise. For example, id 42 is
			// stored as "+42" or "-42".
			if (singername != null) {
				song.setValue("songid","+" + songid);
			}else {
				song.setValue("songid","-" + songid);
			}
			
			// Drops everything from the last dot onward, so "a.b.mp3" is stored as "a.b". A name
			// with no dot is kept whole.
			if (songname!=null && songname.lastIndexOf(".") > -1) {
				songname = songname.substring(0, songname.lastIndexOf("."));
			}
			song.setValue("songname", songname);
			// Artist and album ids are stored with a "-" prefix. readAlbums, readArtists and
			// saveSong write the same form, so rows from different scans share keys.
			song.setValue("singerid", "-" + cursor.getString(SONG_ARTIST_ID_COLUMN_INDEX));
			String singer = cursor.getString(SONG_ARTIST_NAME_COLUMN_INDEX);
			
			// A singer name found by the lookup takes precedence. The MediaStore artist is used,
			// through StringDeal, only when the lookup returned null.
			if (singername != null) {
				song.setValue("singername", singername);
			}else {
				song.setValue("singername", StringDeal(singer));
			}
			
			song.setValue("albumid", "-" + cursor.getString(SONG_ALBUM_ID_COLUMN_INDEX));
			song.setValue("albumname", StringDeal(cursor.getString(SONG_ALBUM_NAME_COLUMN_INDEX)));
			song.setValue("status", "0");
			// Duration and size are read as int and stored as decimal strings; status starts at
			// "0".
			song.setValue("duration", cursor.getInt(SONG_DURATION_COLUMN_INDEX)+"");
			song.setValue("size", cursor.getInt(SONG_SIZE_COLUMN_INDEX)+"");
			
			song.setValue("path", cursor.getString(SONG_PATH_COLUMN_INDEX));
			mSongs.add(song);
			
			// Progress advances inside the loop only when the total row count is a multiple of 10.
			// In that case each kept row adds one, so 10 kept rows report 3 through 12.
			if(cursorCount%10==0){
				reportProgress(listener, tCount);
				tCount++;
			}
		}
		// Closes the cursor, so callers must not reuse it; 12 marks the end of the song range.
		cursor.close();
		reportProgress(listener, 12);
		
		return mSongs;
	}
	
	/**
	 * 保存一首音乐
	 * 
	 * @param context
	 * @param path
	 */
	public static void saveSong(Context context,final String path) {
		// Looks up the MediaStore rows for this exact path. Only the first row is used, and
		// nothing is saved when there is none.
		Cursor cursor = MediaQuery.queryAudioByPath(context,path);
		if (cursor == null) {
			return;
		}
		if(cursor.moveToFirst()){
			final int SONG_ID_COLUMN_INDEX = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
			final int SONG_DISPLAY_NAME_INDEX = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME);
			final int SONG_ARTIST_ID_COLUMN_INDEX = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
			final int SONG_ARTIST_NAME_COLUMN_INDEX = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
			final int SONG_ALBUM_ID_COLUMN_INDEX = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
			final int SONG_ALBUM_NAME_COLUMN_INDEX = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
			final int SONG_PATH_COLUMN_INDEX = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
			final int SONG_DURATION_COLUMN_INDEX = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
			final int SONG_SIZE_COLUMN_INDEX = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
			
			DbTable song = new DbTable("infolocalsong");

			String songid = cursor.getString(SONG_ID_COLUMN_INDEX);
			String songname = cursor.getString(SONG_DISPLAY_NAME_INDEX);
			// Here the singer lookup uses the untrimmed display name, and the "_middle" cut and
			// extension removal come after it. This is the reverse of the order in readSongs.
			String singername = LocalSongManager.findSingerName(songname);
			if (singername != null) {
				song.setValue("songid","+" + songid);
			}else {
				song.setValue("songid","-" + songid);
			}
			
			if(songname!=null && songname.indexOf("_middle")>-1){
				songname = songname.substring(0, songname.indexOf("_middle"));
			}
			if (songname!=null && songname.lastIndexOf(".") > -1) {
				songname = songname.substring(0, songname.lastIndexOf("."));
			}
			song.setValue("songname", songname);
			String singerid = "-" + cursor.getString(SONG_ARTIST_ID_COLUMN_INDEX);
			song.setValue("singerid", singerid);
			String singer = cursor.getString(SONG_ARTIST_NAME_COLUMN_INDEX);
			
			if (singername != null) {
				song.setValue("singername", singername);
			}else {
				singer = StringDeal(singer);
				song.setValue("singername", singer);
			}
			String albumid = "-" + cursor.getString(SONG_ALBUM_ID_COLUMN_INDEX);
			song.setValue("albumid", albumid);
			String albumname = StringDeal(cursor.getString(SONG_ALBUM_NAME_COLUMN_INDEX));
			song.setValue("albumname", albumname);
			song.setValue("status", "0");
			song.setValue("duration", cursor.getInt(SONG_DURATION_COLUMN_INDEX)+"");
			song.setValue("size", cursor.getInt(SONG_SIZE_COLUMN_INDEX)+"");
			
			song.setValue("path", cursor.getString(SONG_PATH_COLUMN_INDEX));
			// Each of the three inserts (song, artist, album) runs only when a select on its key
			// (songid, then singerid, then albumid) returns no rows, so existing rows are left
			// unchanged. A null query cursor also leads to an insert.
			Cursor querySQLCursor = DatabaseManager.rawQuery2(song.selectWhere("songid", song.getValue("songid")));
			if(querySQLCursor ==null || querySQLCursor.getCount()<1){
				DatabaseManager.replaceRow(song);
			}
			if(querySQLCursor !=null){
				querySQLCursor.close();
			}
			{
				// The artist row and the album row below are keyed by the same "-"-prefixed ids
				// written on the song row.
				DbTable artist = new DbTable("infolocalartist");
				artist.setValue("singername",singer);
				artist.setValue("singerid", singerid);
				querySQLCursor = DatabaseManager.rawQuery2(artist.selectWhere("singerid", artist.getValue("singerid")));
				if(querySQLCursor ==null || querySQLCursor.getCount()<1){
					DatabaseManager.replaceRow(artist);
				}
				if(querySQLCursor !=null){
					querySQLCursor.close();
				}
			}
			{
				DbTable album = new DbTable("infolocalalbum");
				album.setValue("albumid", albumid);
				album.setValue("albumname", albumname);
				album.setValue("singerid", singerid);
				album.setValue("singername", singer);
				querySQLCursor = DatabaseManager.rawQuery2(album.selectWhere("albumid", album.getValue("albumid")));
				if(querySQLCursor ==null || querySQLCursor.getCount()<1){
					DatabaseManager.replaceRow(album);
				}
				if(querySQLCursor !=null){
					querySQLCursor.close();
				}
			}
		}
		// The MediaStore cursor is closed whether or not a row was found.
		cursor.close();
	}
	
	/**
	 * All progress goes through here, so a null listener is allowed everywhere.
	 */
	private static void reportProgress(ScanListener listener,int progress){
		if(listener != null){
			listener.onProgress(progress);
		}
	}
	
	/**
	 * 本地文件夹列表
	 * 
	 * @param context
	 * @return
	 */
	public static DbTable[] loadFolders(Context context) {
		Cursor mPathsCursor = MediaQuery.queryAudioPaths(context);
		// Unlike the list loaders, a failed query returns null here rather than an empty result.
		if (mPathsCursor == null) {
			return null;
		}
		
		final int SONG_PATH_COLUMN_INDEX = mPathsCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
		
		String currentDir = null;
		File file = null;
		
		List<DbTable> dbFolderList = new ArrayList<DbTable>();
		List<String> pathList = new ArrayList<String>();

		while (mPathsCursor.moveToNext()) {
			currentDir = mPathsCursor.getString(SONG_PATH_COLUMN_INDEX);
			file = new File(currentDir);
			// Reduces each audio path to its parent directory. For example, "/sdcard/Music/a.mp3"
			// gives path "/sdcard/Music" and folder name "Music".
			currentDir = file.getParent();
			
			// pathList keeps one folder per distinct directory, in first-seen order. Because the
			// query sorts by title, folder order follows the first title found in each directory.
			boolean hasEquals = pathList.contains(currentDir);
			if (!hasEquals) {
				pathList.add(currentDir);
				DbTable folder = new DbTable("infolocalfolder");
				folder.setValue("localfoldername", file.getParentFile().getName());
				folder.setValue("path", currentDir);
				dbFolderList.add(folder);
			}
		}
		mPathsCursor.close();
		return dbFolderList.toArray(new DbTable[dbFolderList.size()]);
	}
	
	/**
	 * 本地专辑列表扫描
	 * @param context
	 * @param listener
	 * @return 专辑列表
	 */
	public static List<DbTable> loadAlbums(Context context,ScanListener listener) {
		Cursor cursor = MediaQuery.queryAlbums(context);
		// The album scan reports 13 after the query; readAlbums continues from 14.
		reportProgress(listener, 13);
		return readAlbums(cursor,listener);
	}
	
	/**
	 * 本地专辑列表读取
	 * 
	 * @param cursor
	 * @return
	 */
	private static List<DbTable> readAlbums(Cursor cursor,ScanListener listener) {
		List<DbTable> mAlbums = new ArrayList<DbTable>();
		if (cursor == null) {
			return mAlbums;
		}
		int columnCount = 0;
		final int cursorCount = cursor.getCount();
		int tCount = 14;
		// albumids dedupes by prefixed album id. Each album appears once, with its name and artist
		// taken from the first row seen for that id.
		Set<String> albumids = new HashSet<String>();
		while (cursor.moveToNext()) {
			if(MusicFilter.passesFilters(cursor)){
				continue;
			}
			columnCount = cursor.getColumnCount();
			// The inner loop repeats the same lookup once per column. After the first pass the set
			// already holds the id, so only that first pass can add an album.
			for (int colum = 0; colum < columnCount; colum++) {
				String albumid = "-" + cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
				if(albumids.add(albumid)){
					DbTable album = new DbTable("infolocalalbum");
					album.setValue("albumid",albumid);
					album.setValue("albumname",StringDeal(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM))));
					String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					artistName = StringDeal(artistName);
					album.setValue("singerid", "-" + cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID)));
					album.setValue("singername",artistName);
					mAlbums.add(album);
				}
			}
			// Same rule as readSongs: per-row progress starts at 14 only when the total count is a
			// multiple of 10, and the scan ends at 24.
			if(cursorCount%10 ==0){
				reportProgress(listener, tCount);
				tCount++;
			}
		}
		cursor.close();
		reportProgress(listener, 24);
		
		return mAlbums;
	}
	
	/**
	 * 本地歌手列表扫描
	 * @param context
	 * @param listener
	 * @return 歌手列表
	 */
	public static List<DbTable> loadArtists(Context context,ScanListener listener) {
		Cursor cursor = MediaQuery.queryArtists(context);
		// The artist scan reports 25; readArtists continues from 26 and ends at 36.
		reportProgress(listener, 25);
		return readArtists(cursor,listener);
	}
	
	/**
	 * 本地歌手列表读取
	 * 
	 * @param cursor
	 * @return
	 */
	private static List<DbTable> readArtists(Cursor cursor,ScanListener listener) {
		List<DbTable> mArtists = new ArrayList<DbTable>();
		if (cursor == null) {
			return mArtists;
		}
		String artistname = null;
		int columnCount = 0;
		final int cursorCount = cursor.getCount();
		int tCount = 26;
		// artistids keeps one row per prefixed artist id, named from the first row seen. The
		// repeated inner loop adds nothing after its first pass.
		Set<String> artistids = new HashSet<String>();
		while (cursor.moveToNext()) {
			if(MusicFilter.passesFilters(cursor)){
				continue;
			}
			columnCount = cursor.getColumnCount();
			for (int colum = 0; colum < columnCount; colum++) {
				String artistid = "-" + cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
				if(artistids.add(artistid)){
					DbTable artist = new DbTable("infolocalartist");
					artistname = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					
					artist.setValue("singername", StringDeal(artistname));
					artist.setValue("singerid",artistid);
					mArtists.add(artist);
				}
			}
			if(cursorCount%10==0){
				reportProgress(listener, tCount);
				tCount++;
			}
		}
		cursor.close();
		reportProgress(listener, 36);
		
		return mArtists;
	}
}
