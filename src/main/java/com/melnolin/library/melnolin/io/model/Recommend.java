/*
 * Holds one recommendation record, with recommendid, songid and readson as strings and position as
 * an int, and none has a serialized-name mapping.
 */
package com.melnolin.library.melnolin.io.model;

import java.io.Serializable;

public class Recommend implements Serializable {

	private static final long serialVersionUID = 1866367339958791597L;

	public String recommendid;
	public String songid;
	public String readson;
	public int position;

	@Override
	public String toString() {
		return "Recommend{" + "recommendid='" + recommendid + '\''
				+ ", songid='" + songid + '\'' + ", readson='" + readson + '\''
				+ ", position=" + position + '}';
	}
}
