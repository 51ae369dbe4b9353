/*
 * Integer codes for the video playback types; the player controller compares its video type
 * against them to decide which gestures are allowed, how a horizontal drag seeks, and whether
 * progress is refreshed.
 */
package com.bravinex.videolibrary.util;

public class ChsVideoType {
    /**
     * 视频播放类型：监控
     */
    public static final int VIDEO_TYPE_MONITORING = 0;

    /**
     * 视频播放类型：直播
     */
    public static final int VIDEO_TYPE_LIVE = 1;


    /**
     * 视频播放类型：视翼
     */
    public static final int VIDEO_TYPE_SHIYI = 2;

    /**
     * 视频播放类型：默认
     */
    public static final int VIDEO_TYPE_DEFAULT = 3;

    /**
     * 视频播放类型：海康回看
     */
    public static final int VIDEO_TYPE_HK = 4;

    /**
     * 视频播放类型：海康直播
     */
    public static final int VIDEO_TYPE_HK_R = 5;

    /**
     * 视频播放类型：视频文件播放
     */
    public static final int VIDEO_TYPE_VIDEO = 6;

    /**
     * 视频播放类型：直播时播放器禁止操作，暂停，退出
     */
    public static final int VIDEO_TYPE_LIVE_EMPTY = 7;

}
