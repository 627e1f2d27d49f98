/*
 * Listener for Register.startSpeedTest that receives the server info string, each frame's delay
 * and connect failures.
 */
package com.garretix.osdk.angoo;

public interface SpeedTest {
	public void onData(long offset);
	public void connectFail();
	public void testInfo(String info);
}
