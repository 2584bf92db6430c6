/*
 * Wraps two lists of OMApiMessage pairs bound from the ret and 190 keys, and only ret is checked
 * for success.
 */
package com.melnolin.library.melnolin.io.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OMApiResponse implements Serializable {

	private static final long serialVersionUID = 3879050197605689614L;
	@SerializedName("ret")
	public ArrayList<OMApiMessage> responseMsg;
	@SerializedName("190")
	public ArrayList<OMApiMessage> infoMapMsg;

	public boolean isAPISuccessed() {
		// A null or empty ret list gives false.
		if (responseMsg != null && !responseMsg.isEmpty()) {
			for (OMApiMessage aResponseMsg : responseMsg) {
				// Each pname scanned must be non-null, and any retcode pair valued API0000 makes
				// the call succeed.
				if (aResponseMsg.pname.equals("retcode")) {
					if ("API0000".equals(aResponseMsg.pvalue)) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
