package com.melnolin.library.melnolin.io.model;

import com.google.gson.a.b;

import java.io.Serializable;
import java.util.ArrayList;

public class City implements Serializable {
	private static final long serialVersionUID = 1293218228006125612L;

	@b(a = "citynum")
	public int code;
	@b(a = "cityname")
	public String name;

	@b(a = "cityarea")
	public ArrayList<CityArea> cityAreas;

	@Override
	public String toString() {
		// cityAreas is left out, and the int code is quoted as if it were text.
		return "City{" + "code='" + code + '\'' + ", name='" + name + '\''
				+ '}';
	}
}
