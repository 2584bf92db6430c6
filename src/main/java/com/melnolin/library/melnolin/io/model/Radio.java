/*
 * Radio station record filled by Gson, which maps radioid and radioname onto id and name;
 * description and position keep their own key names.
 */
package com.melnolin.library.melnolin.io.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Radio implements Serializable {

	private static final long serialVersionUID = 4519383346510318873L;

	@SerializedName("radioid")
	public String id;
	@SerializedName("radioname")
	public String name;
	public String description;
	public String position;

	@Override
	public String toString() {
		// Puts all four fields into one string for logging.
		return "Radio{" + "id='" + id + '\'' + ", name='" + name + '\''
				+ ", description='" + description + '\'' + ", position='"
				+ position + '\'' + '}';
	}
}
