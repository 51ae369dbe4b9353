/*
 * These are the callbacks a player raises for errors, completion, info codes, readiness and video
 * size changes.
 */
package com.bravinex.videolibrary.videoplayer.listener;

public interface PlayerListener {
    void onError();

    void onCompletion();

    void onInfo(int what, int extra);

    void onPrepared();

    void onVideoSizeChanged(int width, int height);
}
