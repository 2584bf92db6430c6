/*
 * Stand-in for Android's media provider (MediaStore, authority "media"), which the host here
 * (Robolectric) does not have.
 */
package com.melnolin.stubmedia;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Like the system's media scanner it indexes the MP3 files on the
 * external storage card: before each query it adds files that are new and drops rows whose file is
 * gone. Title and artist come from the file's ID3v2 tags (TIT2, TPE1, TALB), the duration from
 * its MP3 frames (JLayer). It answers query, insert and delete on MediaStore.Audio.Media's rows; a file
 * keeps its _id, and an artist or album name its id, while the provider lives.
 */
public class MediaStoreStandIn extends ContentProvider {
	private SQLiteDatabase db;
	private final Map<String, Integer> artistIds = new HashMap<String, Integer>();
	private final Map<String, Integer> albumIds = new HashMap<String, Integer>();

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table audio (_id integer primary key autoincrement, _data text unique, _display_name text,"
				+ " title text, title_key text, artist_id integer, artist text, album_id integer, album text,"
				+ " duration integer, _size integer, is_music integer default 1, is_ringtone integer default 0,"
				+ " is_notification integer default 0, is_alarm integer default 0, mime_type text)");
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		scan();
		return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("audio", selection, selectionArgs);
	}

	/** The row of the file the values name (set as ringtone): the one it has, else a new one. */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		scan();
		String[] path = { values.getAsString("_data") };
		Cursor cursor = db.query("audio", new String[] { "_id" }, "_data = ?", path, null, null, null);
		long id = cursor.moveToFirst() ? cursor.getLong(0) : db.insert("audio", null, values);
		cursor.close();
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private void scan() {
		Cursor cursor = db.query("audio", new String[] { "_data" }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			if (!new File(cursor.getString(0)).exists()) {
				db.delete("audio", "_data = ?", new String[] { cursor.getString(0) });
			}
		}
		cursor.close();
		walk(Environment.getExternalStorageDirectory());
	}

	private void walk(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				walk(file);
			} else if (file.getName().toLowerCase().endsWith(".mp3")) {
				add(file);
			}
		}
	}

	private void add(File file) {
		Cursor cursor = db.query("audio", new String[] { "_id" }, "_data = ?", new String[] { file.getPath() }, null, null, null);
		boolean known = cursor.getCount() > 0;
		cursor.close();
		if (known) {
			return;
		}
		Map<String, String> tags = readTags(file);
		String name = file.getName();
		String title = tags.containsKey("TIT2") ? tags.get("TIT2") : name.substring(0, name.lastIndexOf('.'));
		// The system scanner names an untagged artist "<unknown>" and an untagged album after the folder.
		String artist = tags.containsKey("TPE1") ? tags.get("TPE1") : "<unknown>";
		String album = tags.containsKey("TALB") ? tags.get("TALB") : file.getParentFile().getName();
		ContentValues values = new ContentValues();
		values.put("_data", file.getPath());
		values.put("_display_name", name);
		values.put("title", title);
		values.put("title_key", title.toLowerCase());
		values.put("artist_id", idOf(artistIds, artist));
		values.put("artist", artist);
		values.put("album_id", idOf(albumIds, album));
		values.put("album", album);
		values.put("duration", durationOf(file));
		values.put("_size", file.length());
		db.insert("audio", null, values);
	}

	private static int idOf(Map<String, Integer> ids, String name) {
		if (!ids.containsKey(name)) {
			ids.put(name, ids.size() + 1);
		}
		return ids.get(name);
	}

	/**
	 * The text frames of an ID3v2.3/2.4 tag at the start of the file; empty when it has none.
	 */
	static Map<String, String> readTags(File file) {
		Map<String, String> tags = new HashMap<String, String>();
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				byte[] header = new byte[10];
				in.readFully(header);
				if (header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
					return tags;
				}
				int version = header[3];
				byte[] tag = new byte[syncsafe(header, 6)];
				in.readFully(tag);
				int i = 0;
				while (i + 10 <= tag.length && tag[i] != 0) {
					String id = new String(tag, i, 4, "ISO-8859-1");
					int size = version >= 4 ? syncsafe(tag, i + 4)
							: ((tag[i + 4] & 0xff) << 24) | ((tag[i + 5] & 0xff) << 16) | ((tag[i + 6] & 0xff) << 8) | (tag[i + 7] & 0xff);
					if (id.charAt(0) == 'T' && size > 1 && i + 10 + size <= tag.length) {
						String[] charsets = { "ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8" };
						String text = new String(tag, i + 11, size - 1, charsets[tag[i + 10] & 3]);
						tags.put(id, text.replace("\u0000", "").trim());
					}
					i += 10 + size;
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// an unreadable tag leaves the names to the file
		}
		return tags;
	}

	private static int syncsafe(byte[] b, int offset) {
		return ((b[offset] & 0x7f) << 21) | ((b[offset + 1] & 0x7f) << 14) | ((b[offset + 2] & 0x7f) << 7) | (b[offset + 3] & 0x7f);
	}

	/**
	 * Milliseconds of audio in an MP3 file, summed over its frames; 0 when it can't be read.
	 */
	public static int durationOf(File file) {
		float ms = 0;
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(file));
			try {
				Bitstream bitstream = new Bitstream(in);
				Header header;
				while ((header = bitstream.readFrame()) != null) {
					ms += header.ms_per_frame();
					bitstream.closeFrame();
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// a broken file counts its frames up to the fault
		}
		return (int) ms;
	}
}
