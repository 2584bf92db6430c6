/*
 * Holds a city for Gson: a numeric code, a name and the list of its areas, each a CityArea read
 * from the cityarea array.
 */
package com.melnolin.library.melnolin.io.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class City implements Serializable {
	private static final long serialVersionUID = 1293218228006125612L;

	@SerializedName("citynum")
	public int code;
	@SerializedName("cityname")
	public String name;

	@SerializedName("cityarea")
	public ArrayList<CityArea> cityAreas;

	@Override
	public String toString() {
		return "City{" + "code='" + code + '\'' + ", name='" + name + '\''
				+ '}';
	}
}
