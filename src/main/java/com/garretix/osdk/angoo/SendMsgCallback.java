/*
 * Callback interface with one method that receives an integer result.
 */
package com.garretix.osdk.angoo;

public interface SendMsgCallback {
	public void onResponse(int result);
}
