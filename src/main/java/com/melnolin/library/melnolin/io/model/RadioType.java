/*
 * Holds one radio category as an id and a name, which Gson reads from the radiotypeid and
 * radiotypename keys.
 */
package com.melnolin.library.melnolin.io.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RadioType implements Serializable {

	private static final long serialVersionUID = -1255379875184679040L;

	@SerializedName("radiotypeid")
	public String id;
	@SerializedName("radiotypename")
	public String name;

	@Override
	public String toString() {
		return "RadioType{" + "id='" + id + '\'' + ", name='" + name + '\''
				+ '}';
	}
}
