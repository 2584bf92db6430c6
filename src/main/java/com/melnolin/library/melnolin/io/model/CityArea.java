/*
 * Holds one area within a City, which Gson reads from the cityareanum and cityareaname keys into
 * an int code and a name.
 */
package com.melnolin.library.melnolin.io.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CityArea implements Serializable {

	private static final long serialVersionUID = 1764811205532612607L;
	@SerializedName("cityareanum")
	public int code;

	@SerializedName("cityareaname")
	public String name;

	@Override
	public String toString() {
		return "CityArea{" + "code=" + code + ", name='" + name + '\'' + '}';
	}
}
