/*
 * Holds one ranking entry, where Gson maps rankid and rankname to id and name, and description,
 * position and songnum keep their names.
 */
package com.melnolin.library.melnolin.io.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Ranking implements Serializable {

	private static final long serialVersionUID = 6038243657816000307L;

	@SerializedName("rankid")
	public String id;
	@SerializedName("rankname")
	public String name;
	public String description;
	/**
	 * position and songnum are held as text, not numbers.
	 */
	public String position;
	public String songnum;

	@Override
	public String toString() {
		return "Ranking{" + "id='" + id + '\'' + ", name='" + name + '\''
				+ ", description='" + description + '\'' + ", position='"
				+ position + '\'' + ", songnum='" + songnum + '\'' + '}';
	}
}
