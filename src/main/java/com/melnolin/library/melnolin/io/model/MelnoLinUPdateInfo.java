/*
 * Holds two int flags named force and update and the strings version and url, all read under their
 * own names.
 */
package com.melnolin.library.melnolin.io.model;

import java.io.Serializable;

public class MelnoLinUPdateInfo implements Serializable {
	private static final long serialVersionUID = 6208171066482189228L;

	public int force;
	public int update;
	public String version;
	public String url;

	@Override
	public String toString() {
		return "MelnoLinUPdateInfo{" + "force=" + force + ", update=" + update
				+ ", version='" + version + '\'' + ", url='" + url + '\'' + '}';
	}
}
