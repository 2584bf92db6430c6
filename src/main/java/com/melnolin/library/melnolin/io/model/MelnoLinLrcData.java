/*
 * Pairs a song id with its raw lyric text from JSON, plus an optional parsed Lyric that the caller
 * attaches.
 */
package com.melnolin.library.melnolin.io.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.melnolin.library.lrc.Lyric;

import java.io.Serializable;

public class MelnoLinLrcData implements Serializable {
	private static final long serialVersionUID = 3936260914022492705L;
	@SerializedName("id")
	public String songId;
	@SerializedName("content")
	public String lrcContent;

	public Lyric mParsedLyric;

	/**
	 * False when no Lyric is attached or the attached one is empty.
	 */
	public boolean hasParsedLrcData() {
		return mParsedLyric != null && !mParsedLyric.isEmpty();
	}

	/**
	 * Checks the raw text only, and null counts as empty.
	 */
	public boolean isLrcEmpty() {
		return TextUtils.isEmpty(lrcContent);
	}

	@Override
	public String toString() {
		return "MelnoLinLrcData{" + "songId='" + songId + '\'' + ", lrcContent='"
				+ lrcContent + '\'' + '}';
	}
}
