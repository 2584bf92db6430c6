/*
 * Gson model of the answer for the recommended songs, which adds the song list to the fields of
 * OMApiResponse.
 */
package com.melnolin.library.melnolin.io.model.song;

import com.google.gson.annotations.SerializedName;
import com.melnolin.library.melnolin.io.model.OMApiResponse;

import java.util.ArrayList;

/**
 * The whole answer for the recommended songs: the status that OMApiResponse reads and the songs under "101".
 */
public class RecommendSongs extends OMApiResponse {

	private static final long serialVersionUID = 5128830766237021864L;

	@SerializedName("101")
	public ArrayList<Song> songs;

	/**
	 * False both when the key was missing and when its list is empty.
	 */
	public boolean hasData() {
		return songs != null && !songs.isEmpty();
	}
}
