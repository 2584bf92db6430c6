/*
 * Serializable pair of an album and a song with public fields and no behaviour.
 */
package com.melnolin.library.melnolin.io.model;

import com.melnolin.library.melnolin.io.model.song.Song;

import java.io.Serializable;

/**
 * One song of a {@link Playlist} with the album it was taken from; either may be null.
 */
public class PlaylistEntry implements Serializable {

	private static final long serialVersionUID = -1543853306734207475L;

	public Album album;
	public Song song;
}
