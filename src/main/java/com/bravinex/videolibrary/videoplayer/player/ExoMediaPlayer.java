/*
 * Wraps a SimpleExoPlayer and turns its playback state, error and video-size events into
 * PlayerListener callbacks. initPlayer must run before every other method except
 * setPlayerListener, and release nulls the player, so reuse needs initPlayer again. The usual
 * order is setDataSource, then prepareAsync, then start once onPrepared arrives. prepareAsync and
 * onPlaybackStateChanged share mIsPreparing and mIsBuffering, which decide whether a READY state
 * means prepared or the end of buffering.
 */
package com.bravinex.videolibrary.videoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.bravinex.videolibrary.videoplayer.listener.PlayerListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.rtsp.RtspMediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * ExoPlayer播放器，把ExoPlayer的事件转为PlayerListener的回调
 */
public class ExoMediaPlayer implements Player.Listener {
    private final Context mAppContext;
    private SimpleExoPlayer mInternalPlayer;
    private PlayerListener mPlayerListener;
    private boolean mIsPreparing;
    private boolean mIsBuffering;

    public ExoMediaPlayer(Context context) {
        // Only the application context is stored, so an Activity passed in is not retained.
        mAppContext = context.getApplicationContext();
    }

    public void setPlayerListener(PlayerListener playerListener) {
        mPlayerListener = playerListener;
    }

    public void initPlayer() {
        mInternalPlayer = new SimpleExoPlayer.Builder(mAppContext).build();
        // Registering this object is what routes player events into the overrides below.
        mInternalPlayer.addListener(this);
    }

    /**
     * @param rtsp 启用rtsp时，rtsp://地址走ExoPlayer的RTSP源
     */
    public void setDataSource(String path, boolean rtsp) {
        MediaItem mediaItem = MediaItem.fromUri(path);
        // Any current playback stops before the source is replaced; prepareAsync is still needed
        // afterwards.
        mInternalPlayer.stop();
        if (rtsp && path.startsWith("rtsp://")) {
            mInternalPlayer.setMediaSource(new RtspMediaSource.Factory().createMediaSource(mediaItem));
        } else {
            mInternalPlayer.setMediaItem(mediaItem);
        }
    }

    public void prepareAsync() {
        mIsPreparing = true;
        mIsBuffering = false;
        // A false playWhenReady keeps preparation from starting playback; mIsBuffering is reset so
        // a stale flag cannot report a buffering end.
        mInternalPlayer.setPlayWhenReady(false);
        mInternalPlayer.prepare();
    }

    public void start() {
        mInternalPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        mInternalPlayer.setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        int state = mInternalPlayer.getPlaybackState();
        // Returns true while buffering or ready with playWhenReady set; a paused, idle or ended
        // player reports false.
        return (state == Player.STATE_BUFFERING || state == Player.STATE_READY) && mInternalPlayer.getPlayWhenReady();
    }

    public void seekTo(long time) {
        mInternalPlayer.seekTo(time);
    }

    public void release() {
        // The listener is removed first, so release produces no callbacks into this object.
        mInternalPlayer.removeListener(this);
        mInternalPlayer.release();
        mInternalPlayer = null;
    }

    public long getCurrentPosition() {
        return mInternalPlayer.getCurrentPosition();
    }

    public long getDuration() {
        long duration = mInternalPlayer.getDuration();
        // C.TIME_UNSET, returned while the duration is unknown, maps to 0.
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    public void setDisplay(SurfaceHolder holder) {
        mInternalPlayer.setVideoSurfaceHolder(holder);
    }

    public void setVolume(float volume) {
        mInternalPlayer.setVolume(volume);
    }

    public void setLooping(boolean isLooping) {
        mInternalPlayer.setRepeatMode(isLooping ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
    }

    /**
     * 下载速度，字节/秒
     */
    public long getTcpSpeed() {
        // Divides the bits-per-second estimate from the singleton meter by 8, so 8,000,000 gives
        // 1,000,000 bytes per second.
        return DefaultBandwidthMeter.getSingletonInstance(mAppContext).getBitrateEstimate() / 8;
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Without a listener every state is dropped, and mIsPreparing stays set.
        if (mPlayerListener == null) {
            return;
        }
        // During preparation only READY counts: it clears the flag and fires onPrepared once, and
        // buffering states before it are not reported.
        if (mIsPreparing) {
            if (playbackState == Player.STATE_READY) {
                mIsPreparing = false;
                mPlayerListener.onPrepared();
            }
            return;
        }
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                mIsBuffering = true;
                // The buffered percentage travels as the extra value.
                mPlayerListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, mInternalPlayer.getBufferedPercentage());
                break;
            case Player.STATE_READY:
                if (mIsBuffering) {
                    mIsBuffering = false;
                    mPlayerListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, mInternalPlayer.getBufferedPercentage());
                }
                break;
            case Player.STATE_ENDED:
                mPlayerListener.onCompletion();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Clearing the flag lets later states be reported as buffering or completion instead of
        // waiting for a READY.
        mIsPreparing = false;
        if (mPlayerListener != null) {
            mPlayerListener.onError();
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        if (mPlayerListener != null) {
            // Only width and height are forwarded from VideoSize.
            mPlayerListener.onVideoSizeChanged(videoSize.width, videoSize.height);
        }
    }
}
