package com.bravinex.videolibrary.videoplayer.listener;

/**
 * 播放器和控制器状态监听
 */

public interface OnVideoViewStateChangeListener {

    /**
     * 播放器状态改变回调
     *
     * @param playMode 播放器状态
     */
    void onPlayerStateChanged(int playMode);

    /**
     * 播放状态改变回调
     */
    void onPlayStateChanged(int playState);
}
