/*
 * Gson model of one song: the annotated fields take their keys from the answer, while pubtime, md5
 * and status are read under their own names.
 */
package com.melnolin.library.melnolin.io.model.song;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Song implements Serializable {

	private static final long serialVersionUID = -3312867370367651563L;

	@SerializedName("songid")
	public String id;
	@SerializedName("songname")
	public String name;
	@SerializedName("singerid")
	public String singerId;
	@SerializedName("singername")
	public String singerName;
	@SerializedName("albumid")
	public String albumId;
	@SerializedName("albumname")
	public String albumName;
	public String pubtime;
	@SerializedName("songstyle")
	public String style;
	public String md5;
	public String status;

	@Override
	public String toString() {
		// Leaves out pubtime, style, md5 and status.
		return "Song{" + "id='" + id + '\'' + ", name='" + name + '\''
				+ ", singerId='" + singerId + '\'' + ", singerName='" + singerName
				+ '\'' + ", albumId='" + albumId + '\'' + ", albumName='"
				+ albumName + '\'' + '}';
	}
}
