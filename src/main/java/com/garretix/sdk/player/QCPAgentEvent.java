/*
 * Declares the callbacks QCPAgent raises for errors, a successful connect and received data.
 */
package com.garretix.sdk.player;

public interface QCPAgentEvent {
  void onError(String message);

  void onConnectSuccess();

  void onData(long dataId, long dataTime, int type,   byte[] data);
}
