/*
 * Declares the callbacks QCStreamView uses for metadata strings and video size changes.
 */
package com.garretix.sdk.player;

/**
 * QCStreamView 回调监听
 */
public interface QCStreamViewEvent {
  void onMetaData(String data);
  void onVideoSizeChanged(int newWidth, int newHeight);
}
