/*
 * Callback for reporting an outcome as three integers: flag, request and result.
 */
package com.melnolin.holder;

public interface ResultCallback {
	public void onResult(int flag, int request, int result);
}
