/*
 * Holds one album record read from JSON with Gson, where @SerializedName binds the album keys
 * (albumid, albumname, albumstyle) and the singer keys to the Java fields, and corp, pubtime,
 * description and md5 are matched by their own field names.
 */
package com.melnolin.library.melnolin.io.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Album implements Serializable {

	private static final long serialVersionUID = -8419797514097973794L;

	@SerializedName("albumid")
	public String id;
	@SerializedName("albumname")
	public String name;
	@SerializedName("albumstyle")
	public String style;
	@SerializedName("singerid")
	public String singerId;
	@SerializedName("singername")
	public String singerName;
	public String corp;
	public String pubtime;
	public String description;
	public String md5;

	@Override
	public String toString() {
		// Every field is printed, and a null one shows as the text null inside the quotes.
		return "Album{" + "id='" + id + '\'' + ", name='" + name + '\''
				+ ", style='" + style + '\'' + ", singerId='" + singerId + '\''
				+ ", singerName='" + singerName + '\'' + ", corp='" + corp
				+ '\'' + ", pubtime='" + pubtime + '\'' + ", description='"
				+ description + '\'' + ", md5='" + md5 + '\'' + '}';
	}
}
