/*
 * One name and value pair as held in an OMApiResponse list, where both strings may be null.
 */
package com.melnolin.library.melnolin.io.model;

import java.io.Serializable;

public class OMApiMessage implements Serializable {

	private static final long serialVersionUID = -2002740553123382789L;

	public String pname, pvalue;

	@Override
	public String toString() {
		return "OMApiMessage{" + "pname='" + pname + '\'' + ", pvalue='"
				+ pvalue + '\'' + '}';
	}
}
