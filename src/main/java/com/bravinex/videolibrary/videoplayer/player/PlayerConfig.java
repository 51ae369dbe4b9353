/*
 * Immutable set of three player flags made through a Builder; each flag is false unless its
 * builder method is called, and a builder method can only turn its flag on.
 */
package com.bravinex.videolibrary.videoplayer.player;

/**
 * 播放器配置
 */
public class PlayerConfig {
    /**
     * BaseVideoView reads looping and auto-rotate when it creates its player, and the RTSP flag on
     * every load.
     */
    public final boolean mLooping;
    public final boolean mAutoRotate;
    public final boolean mEnableRtsp;

    private PlayerConfig(Builder builder) {
        mLooping = builder.mLooping;
        mAutoRotate = builder.mAutoRotate;
        mEnableRtsp = builder.mEnableRtsp;
    }

    public static class Builder {
        private boolean mLooping;
        private boolean mAutoRotate;
        private boolean mEnableRtsp;

        /**
         * 循环播放
         */
        public Builder setLooping() {
            mLooping = true;
            return this;
        }

        /**
         * 根据设备方向自动进入/退出全屏
         */
        public Builder autoRotate() {
            mAutoRotate = true;
            return this;
        }

        /**
         * rtsp://地址走RTSP
         */
        public Builder enableRtsp() {
            mEnableRtsp = true;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
