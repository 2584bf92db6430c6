package com.melnolin.vc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the system's media store (the media scanner's audio table) that the local scan
 * reads: rows of audio files with their artist and album.
 */
public class MediaStand extends ContentProvider {

    static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
    static final List<Object[]> rows = new ArrayList<Object[]>();

    /** Registers the store and empties it. */
    public static void install() {
        rows.clear();
        Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
    }

    /** A file the media scanner has seen: title, artist, album (ids follow the names). */
    public static void add(String path, String title, String artist, String album) {
        rows.add(new Object[]{rows.size() + 1, title + ".mp3", title, Math.abs(artist.hashCode() % 1000), artist,
                Math.abs(album.hashCode() % 1000), album, path, 200000, 5000, 0, 0, 0});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String[] cols = projection != null ? projection : COLUMNS;
        MatrixCursor c = new MatrixCursor(cols);
        for (Object[] row : rows) {
            if (selection != null && !row[7].equals(args[0])) continue;
            Object[] out = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                out[i] = row[java.util.Arrays.asList(COLUMNS).indexOf(cols[i])];
            }
            c.addRow(out);
        }
        return c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return rows.removeIf(r -> r[7].equals(args[0])) ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
