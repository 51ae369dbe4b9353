/*
 * Wraps a media player and its video surface in a view. The player is built on the first start and
 * kept until release, and its callbacks move a single play-state number that is pushed to the
 * attached controller and to an optional listener. The controller drives playback through the
 * MediaPlayerControl methods. Full screen works by moving the inner container, which holds the
 * surface and the controller, from this view into the activity's content view and back. Looping
 * and auto-rotate are read from the config only when the player is created, so setPlayerConfig
 * must come before the first start.
 */
package com.bravinex.videolibrary.videoplayer.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravinex.videolibrary.util.VideoUtil;
import com.bravinex.videolibrary.videoplayer.controller.BaseVideoController;
import com.bravinex.videolibrary.videoplayer.listener.OnVideoViewStateChangeListener;
import com.bravinex.videolibrary.videoplayer.listener.PlayerListener;
import com.bravinex.videolibrary.videoplayer.player.ExoMediaPlayer;
import com.bravinex.videolibrary.videoplayer.player.PlayerConfig;

/**
 * 播放器View：持有ExoMediaPlayer和画面，把播放状态和播放器模式交给控制器和监听
 */
public class BaseVideoView extends FrameLayout implements MediaPlayerControl, PlayerListener {
    /**
     * These values are the ones MediaPlayerControl documents for getPlayStateChanged, and
     * controllers and listeners receive them as plain ints.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    private static final int STATE_BUFFERING = 6;
    private static final int STATE_BUFFERED = 7;
    /**
     * Mode values passed to onPlayModeChanged and to the listener's onPlayerStateChanged.
     */
    private static final int PLAYER_NORMAL = 10;
    private static final int PLAYER_FULL_SCREEN = 11;

    private ExoMediaPlayer mMediaPlayer;
    private BaseVideoController mVideoController;
    /**
     * All flags stay false until setPlayerConfig replaces this config.
     */
    private PlayerConfig mPlayerConfig = new PlayerConfig.Builder().build();
    //画面和控制器的容器，全屏时移到Activity的content上
    private final FrameLayout mPlayerContainer;
    private final SurfaceView mSurfaceView;
    private final AudioManager mAudioManager;
    private OrientationEventListener mOrientationEventListener;
    private String mUrl;
    /**
     * Pending seek, applied once in onPrepared and reset to 0 there, in release and in refresh.
     */
    private long mSeekPosition;
    private int mCurrentPlayState = STATE_IDLE;
    private boolean mIsFullScreen;
    /**
     * Set by the controller. While it is true, device rotation does not toggle full screen.
     */
    private boolean mIsLocked;
    private boolean mIsMute;
    private OnCompletionListener mOnCompletionListener;
    private OnVideoViewStateChangeListener mOnVideoViewStateChangeListener;

    public BaseVideoView(@NonNull Context context) {
        this(context, null);
    }

    public BaseVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mPlayerContainer = new FrameLayout(context);
        mSurfaceView = new SurfaceView(context);
        mPlayerContainer.addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayerConfig(PlayerConfig playerConfig) {
        mPlayerConfig = playerConfig;
    }

    /**
     * 把控制器盖在画面上，并把本View交给控制器
     */
    public void setVideoController(BaseVideoController videoController) {
        // The previous controller is removed first, so only one sits over the surface. The new one
        // is told the current mode at once, since it may be attached while already in full screen.
        mPlayerContainer.removeView(mVideoController);
        mVideoController = videoController;
        if (videoController != null) {
            videoController.setMediaPlayer(this);
            mPlayerContainer.addView(videoController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            videoController.onPlayModeChanged(mIsFullScreen ? PLAYER_FULL_SCREEN : PLAYER_NORMAL);
        }
    }

    public void startPlayUrl(String url) {
        setPlayUrl(url);
        start();
    }

    /**
     * 准备就绪后跳到该位置，已就绪时立即跳转
     */
    public void setSeek(long position) {
        // Before preparation seekTo would drop the position, so it is held until onPrepared.
        if (isInPlaybackState()) {
            seekTo(position);
        } else {
            mSeekPosition = position;
        }
    }

    /**
     * Mute is remembered, so a player created later gets it too. It sets the player's own volume,
     * not the device volume used by setVolume.
     */
    public void setMute(boolean isMute) {
        mIsMute = isMute;
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(isMute ? 0f : 1f);
        }
    }

    private void startPlay() {
        // With no address nothing happens, and the state stays unchanged.
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        // The player is built once and reused by refresh; only setting the data source and
        // preparing are repeated each time.
        if (mMediaPlayer == null) {
            mMediaPlayer = new ExoMediaPlayer(getContext());
            mMediaPlayer.setPlayerListener(this);
            mMediaPlayer.initPlayer();
            mMediaPlayer.setDisplay(mSurfaceView.getHolder());
            mMediaPlayer.setLooping(mPlayerConfig.mLooping);
            setMute(mIsMute);
            if (mPlayerConfig.mAutoRotate) {
                mOrientationEventListener = new OrientationEventListener(getContext()) {
                    @Override
                    public void onOrientationChanged(int orientation) {
                        onDeviceOrientationChanged(orientation);
                    }
                };
                // The orientation listener lives as long as the player and is disabled in release.
                mOrientationEventListener.enable();
            }
        }
        // Each call reloads the current address, and the state stays PREPARING until onPrepared or
        // onError.
        mMediaPlayer.setDataSource(mUrl, mPlayerConfig.mEnableRtsp);
        mMediaPlayer.prepareAsync();
        setPlayState(STATE_PREPARING);
    }

    /**
     * 设备横过来进入全屏，竖回去退出全屏；锁定时不切换
     */
    private void onDeviceOrientationChanged(int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN || mIsLocked || mVideoController == null) {
            return;
        }
        // For example, 90 or 270 counts as landscape and 10 or 350 as portrait. Values in the
        // gaps, such as 45 or 200, change nothing.
        boolean landscape = (orientation > 60 && orientation < 120) || (orientation > 240 && orientation < 300);
        boolean portrait = orientation < 30 || orientation > 330;
        if ((landscape && !mIsFullScreen) || (portrait && mIsFullScreen)) {
            mVideoController.doStartStopFullScreen();
        }
    }

    private boolean isInPlaybackState() {
        // PREPARED, PLAYING, PAUSED, BUFFERING and BUFFERED count as playback states. After
        // completion the view is not in one, so start does nothing and refresh is needed.
        return mMediaPlayer != null && mCurrentPlayState != STATE_ERROR && mCurrentPlayState != STATE_IDLE
                && mCurrentPlayState != STATE_PREPARING && mCurrentPlayState != STATE_PLAYBACK_COMPLETED;
    }

    @Override
    public void start() {
        // From IDLE a full load begins, and a paused or prepared player resumes. In PREPARING,
        // ERROR or PLAYBACK_COMPLETED the call does nothing.
        if (mCurrentPlayState == STATE_IDLE) {
            startPlay();
        } else if (isInPlaybackState() && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    /**
     * Back to IDLE with no player, so the next start builds a fresh one with the current config.
     * The full-screen state is left as it is.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
            mOrientationEventListener = null;
        }
        mSeekPosition = 0;
        setPlayState(STATE_IDLE);
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getPlayStateChanged() {
        return mCurrentPlayState;
    }

    @Override
    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    /**
     * 把画面和控制器移到Activity的content上
     */
    @Override
    public void startFullScreen() {
        // Only the container moves, so this view keeps its place in the layout, empty, until
        // stopFullScreen puts the container back. FLAG_FULLSCREEN hides the status bar.
        // mIsFullScreen is set before the mode is reported, so isFullScreen already answers true
        // in the callbacks.
        Activity activity = VideoUtil.scanForActivity(getContext());
        if (mIsFullScreen || activity == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        removeView(mPlayerContainer);
        content.addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mIsFullScreen = true;
        setPlayerMode(PLAYER_FULL_SCREEN);
    }

    @Override
    public void stopFullScreen() {
        // Reverses startFullScreen step by step and returns the container to this view.
        Activity activity = VideoUtil.scanForActivity(getContext());
        if (!mIsFullScreen || activity == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.removeView(mPlayerContainer);
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mIsFullScreen = false;
        setPlayerMode(PLAYER_NORMAL);
    }

    @Override
    public long getDuration() {
        // 0 before the first start and after release.
        return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(long pos) {
        // Seeks made outside a playback state are dropped; setSeek keeps one for later instead.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(pos);
        }
    }

    @Override
    public int getMaxVolume() {
        // These volume calls act on the device's music stream, not on this player alone. Flag 0
        // shows no system volume panel.
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public int getVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void setVolume(int volume) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    @Override
    public boolean getMediaControllerLock() {
        return mIsLocked;
    }

    @Override
    public void setMediaControllerLock(boolean lock) {
        mIsLocked = lock;
    }

    @Override
    public void refresh() {
        // Clearing the pending seek makes the reload start from the beginning of the same address,
        // building a player if release removed it.
        mSeekPosition = 0;
        startPlay();
    }

    @Override
    public boolean isRefresh() {
        // True exactly in the states where start does nothing and only refresh restarts playback.
        return mCurrentPlayState == STATE_ERROR || mCurrentPlayState == STATE_PLAYBACK_COMPLETED;
    }

    @Override
    public void setPlayUrl(String url) {
        // Only stores the address. It takes effect on the next start from IDLE or on refresh.
        mUrl = url;
    }

    @Override
    public long getTcpSpeed() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getTcpSpeed();
    }

    private void setPlayState(int playState) {
        // Every call notifies, even when the state is unchanged, the controller first and then the
        // listener.
        mCurrentPlayState = playState;
        if (mVideoController != null) {
            mVideoController.onPlayStateChanged(playState);
        }
        if (mOnVideoViewStateChangeListener != null) {
            mOnVideoViewStateChangeListener.onPlayStateChanged(playState);
        }
    }

    private void setPlayerMode(int playerMode) {
        if (mVideoController != null) {
            mVideoController.onPlayModeChanged(playerMode);
        }
        if (mOnVideoViewStateChangeListener != null) {
            mOnVideoViewStateChangeListener.onPlayerStateChanged(playerMode);
        }
    }

    @Override
    public void onError() {
        setPlayState(STATE_ERROR);
    }

    @Override
    public void onCompletion() {
        setPlayState(STATE_PLAYBACK_COMPLETED);
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion();
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        // When buffering ends, listeners see BUFFERED and then, if the player is running, PLAYING,
        // so the state does not stay at 7.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setPlayState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setPlayState(STATE_BUFFERED);
            if (mMediaPlayer.isPlaying()) {
                setPlayState(STATE_PLAYING);
            }
        }
    }

    @Override
    public void onPrepared() {
        // PREPARED is reported first. A pending seek is applied before start, so playback begins
        // at the stored position, and preparation always leads straight into playing.
        setPlayState(STATE_PREPARED);
        if (mSeekPosition > 0) {
            mMediaPlayer.seekTo(mSeekPosition);
            mSeekPosition = 0;
        }
        mMediaPlayer.start();
        setPlayState(STATE_PLAYING);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // Sizes of 0 are ignored. Otherwise the surface buffer is set to the video's own pixel
        // size.
        if (width > 0 && height > 0) {
            mSurfaceView.getHolder().setFixedSize(width, height);
        }
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        mOnCompletionListener = onCompletionListener;
    }

    public void setOnVideoViewStateChangeListener(OnVideoViewStateChangeListener listener) {
        mOnVideoViewStateChangeListener = listener;
    }

    /**
     * 播放完成回调
     */
    public interface OnCompletionListener {
        void onCompletion();
    }
}
