/*
 * Callback for the decoded video's width and height, sent on every meta packet.
 */
package com.garretix.sdk.player.video;

public interface QCVideoRendererEvent {
    void onSizeChanged(int width, int height);
}
