/*
 * Operations a video controller calls on the player view. BaseVideoView implements them and hands
 * itself to its controller through setMediaPlayer.
 */
package com.bravinex.videolibrary.videoplayer.view;

/**
 * 控制器操作播放器的接口
 */
public interface MediaPlayerControl {
    void start();

    void pause();

    boolean isPlaying();

    /**
     * 当前播放状态：-1 错误，0 空闲，1 准备中，2 准备就绪，3 播放中，4 暂停，5 播放完成，6 缓冲中，7 缓冲结束
     */
    int getPlayStateChanged();

    boolean isFullScreen();

    void startFullScreen();

    void stopFullScreen();

    long getDuration();

    long getCurrentPosition();

    /**
     * In BaseVideoView a seek made outside a playback state is dropped rather than queued.
     */
    void seekTo(long pos);

    /**
     * 设备媒体音量
     */
    int getMaxVolume();

    int getVolume();

    void setVolume(int volume);

    /**
     * 锁定时设备旋转不切换全屏
     */
    boolean getMediaControllerLock();

    void setMediaControllerLock(boolean lock);

    /**
     * 从头重新播放当前地址
     */
    void refresh();

    /**
     * 错误或播放完成后等待刷新
     */
    boolean isRefresh();

    /**
     * In BaseVideoView this only stores the address, and playback needs start or refresh
     * afterwards.
     */
    void setPlayUrl(String url);

    /**
     * 下载速度，字节/秒
     */
    long getTcpSpeed();
}
