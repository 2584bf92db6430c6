/*
 * Holds one singer record for Gson, where singerid and singername map to id and name (the same
 * keys Album uses for its singer fields), and the other fields match by name.
 */
package com.melnolin.library.melnolin.io.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Artist implements Serializable {

	private static final long serialVersionUID = 7056697311858452548L;

	@SerializedName("singerid")
	public String id;
	@SerializedName("singername")
	public String name;
	public String area;
	public String style;
	public String description;
	public String md5;

	@Override
	public String toString() {
		return "Artist{" + "id='" + id + '\'' + ", name='" + name + '\''
				+ ", area='" + area + '\'' + ", style='" + style + '\''
				+ ", description='" + description + '\'' + ", md5='" + md5
				+ '\'' + '}';
	}
}
