/*
 * Holds a user-made song list record, where Gson maps gedanid, gedanname and gedantype to id, name
 * and type, while addtime, description and count match by field name.
 */
package com.melnolin.library.melnolin.io.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CusAlbum implements Serializable {

	private static final long serialVersionUID = 4516661802921452736L;

	@SerializedName("gedanid")
	public String id;
	@SerializedName("gedanname")
	public String name;
	@SerializedName("gedantype")
	public String type;
	public String addtime;
	public String description;
	/**
	 * count is held as text, not as a number.
	 */
	public String count;

	@Override
	public String toString() {
		return "CusAlbum{" + "id='" + id + '\'' + ", name='" + name + '\''
				+ ", type='" + type + '\'' + ", addtime='" + addtime + '\''
				+ ", description='" + description + '\'' + ", count='" + count
				+ '\'' + '}';
	}
}
