/*
 * Holds one hot word in content, and toString prints it after a fixed label.
 */
package com.melnolin.library.melnolin.io.model;

import java.io.Serializable;

public class HotWord implements Serializable {
	private static final long serialVersionUID = 1306158338067696185L;
	public String content;

	@Override
	public String toString() {
		return "热词:" + content;
	}
}
