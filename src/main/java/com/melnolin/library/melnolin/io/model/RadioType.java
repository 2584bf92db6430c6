package com.melnolin.library.melnolin.io.model;

import com.google.gson.a.b;

import java.io.Serializable;

public class RadioType implements Serializable {

	/**
	 * Keep this value stable so RadioType objects serialized earlier can still be deserialized.
	 */
	private static final long serialVersionUID = -1255379875184679040L;

	@b(a = "radiotypeid")
	public String id;
	@b(a = "radiotypename")
	public String name;

	@Override
	public String toString() {
		return "RadioType{" + "id='" + id + '\'' + ", name='" + name + '\''
				+ '}';
	}
}
