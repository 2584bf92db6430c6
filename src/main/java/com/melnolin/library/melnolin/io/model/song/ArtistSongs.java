/*
 * Gson model of the answer for an artist's songs, which adds the song list to the fields of
 * OMApiResponse.
 */
package com.melnolin.library.melnolin.io.model.song;

import com.google.gson.annotations.SerializedName;
import com.melnolin.library.melnolin.io.model.OMApiResponse;

import java.util.ArrayList;

/**
 * The whole answer for an artist's songs: the status that OMApiResponse reads and the songs under "101".
 */
public class ArtistSongs extends OMApiResponse {

	private static final long serialVersionUID = -6043154937356671312L;

	@SerializedName("101")
	public ArrayList<Song> songs;

	/**
	 * False both when the key was missing and when its list is empty.
	 */
	public boolean hasData() {
		return songs != null && !songs.isEmpty();
	}
}
