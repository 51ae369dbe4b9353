/*
 * Abstract player overlay that turns touches into playback actions. A gesture detector maps single
 * taps to showing or hiding the controls, and maps drags to volume, brightness or seeking, chosen
 * by where a drag starts and by the video type. Subclasses supply the layout, the on-screen views
 * and the progress display through the abstract hooks. The base class owns two timers: a
 * one-second progress refresh posted to the UI thread, and a countdown that hides the controls.
 * setMediaPlayer must be called before touches arrive, since every gesture reads the player.
 */
package com.bravinex.videolibrary.videoplayer.controller;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravinex.videolibrary.util.ChsVideoType;
import com.bravinex.videolibrary.util.LogUtil;
import com.bravinex.videolibrary.util.VideoUtil;
import com.bravinex.videolibrary.videoplayer.view.MediaPlayerControl;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseVideoController extends FrameLayout {
    /**
     * Timer and task are both discarded by cancelUpdateProgressTimer and rebuilt on each start,
     * because a cancelled java.util.Timer or TimerTask cannot be scheduled again.
     */
    private Timer mUpdateProgressTimer;
    private TimerTask mUpdateProgressTimerTask;
    /**
     * Milliseconds the controls stay visible after showController; it is read only when the
     * countdown is first built in startDismissTopBottomTimer, so later changes have no effect on
     * it.
     */
    protected int mDefaultTimeout = 4000;
    public boolean TV;
    /**
     * Set by showController and cleared by hideController or when the countdown finishes; single
     * taps use it to decide between showing and hiding.
     */
    protected boolean mShowing;
    /**
     * When false, single taps no longer toggle the controls, though onClick still runs.
     */
    protected boolean mShowController;

    public boolean ismShowing() {
        return mShowing;
    }

    public boolean ismShowController() {
        return mShowController;
    }

    public void setmShowController(boolean mShowController) {
        this.mShowController = mShowController;
    }

    public boolean isTv() {
        return TV;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    /**
     * Chooses which gestures are allowed, how a horizontal drag seeks and whether the progress
     * timer runs; the live, monitoring and LIVE_EMPTY types never seek.
     */
    protected int videoType = ChsVideoType.VIDEO_TYPE_DEFAULT;

    public BaseVideoController(@NonNull Context context) {
        this(context, null);
    }

    public BaseVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * getLayoutId and initView are called from here, before any subclass constructor body or field
     * initializer has run, so they must not depend on subclass fields being set. The layout is
     * inflated straight into this FrameLayout, and mGestureDetector already exists when initView
     * runs.
     */
    public BaseVideoController(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mShowController = true;
        mControllerView = LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        setClickable(true);
        setFocusable(true);
        // Touches reach the detector once, through onTouchEvent.
        mGestureDetector = new GestureDetector(getContext(), new MyGestureListener());
        initView();
    }

    protected View getView() {
        return mControllerView;
    }

    protected View mControllerView;
    protected MediaPlayerControl mMediaPlayer;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void show();

    protected abstract void hide();

    public abstract void onPlayStateChanged(int playState);

    public abstract void onPlayModeChanged(int playMode);

    public abstract ImageView getCoverView();

    protected void doPauseResume() {
        // Ignores the request while the play state is 6; otherwise it toggles between pause and
        // start based on isPlaying.
        if (mMediaPlayer.getPlayStateChanged() != 6) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            } else {
                mMediaPlayer.start();
            }
        }
    }

    private boolean requestedOrientation;

    public void setRequestedOrientation(boolean requestedOrientation) {
        this.requestedOrientation = requestedOrientation;
    }

    /**
     * 横竖屏切换
     */
    public void doStartStopFullScreen() {
        Activity activity = VideoUtil.scanForActivity(getContext());
        if (activity == null) {
            return;
        }
        // Leaving full screen restores the player layout before forcing portrait. Entering rotates
        // first, to reverse landscape when setRequestedOrientation(true) was called, and then
        // enlarges the player. Nothing happens when no Activity can be found from the context.
        if (mMediaPlayer.isFullScreen()) {
            mMediaPlayer.stopFullScreen();
            activity.setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(requestedOrientation ? SCREEN_ORIENTATION_REVERSE_LANDSCAPE : SCREEN_ORIENTATION_LANDSCAPE);
            mMediaPlayer.startFullScreen();
        }
    }

    public abstract void setTitle(@Nullable String title);

    protected abstract void updateProgress();

    protected abstract void showChangePosition(long duration, long newPosition);

    protected abstract void showChsPosition(float distanceX);


    protected abstract void hideChangePosition();

    protected abstract void showChangeVolume(int volume);

    protected abstract void hideChangeVolume();

    protected abstract void showChangeBrightness(int brightness);

    protected abstract void hideChangeBrightness();

    protected abstract void onDoubleClick();

    protected abstract void onClick();

    /**
     * Every tap, drag and pause or resume reads this player without a null check, so it has to be
     * set before the controller receives touches.
     */
    public void setMediaPlayer(MediaPlayerControl mediaPlayer) {
        this.mMediaPlayer = mediaPlayer;
    }

    //手势滑动，改变声音所需参数
    private int mVolume = -1;
    /**
     * scrollTagChosen stays false until the first scroll event of a gesture picks scrollTag. Later
     * events in the same gesture reuse that choice until endGesture resets it.
     */
    private boolean scrollTagChosen;
    /**
     * 0 means no mode has been chosen, or the first event matched no region; endGesture resets it
     * to 0.
     */
    private int scrollTag;//1:滑动音量，2，滑动亮度，3，进度条
    /**
     * Seek offset in milliseconds, added up over the current drag in steps of 0.5% of the
     * duration.
     */
    private int mSeekOffset;
    protected GestureDetector mGestureDetector;

    public boolean isSlidingTag() {
        return slidingTag;
    }

    /**
     * @param slidingTag 是否启用手势
     */
    public void setSlidingTag(boolean slidingTag) {
        this.slidingTag = slidingTag;
    }

    /**
     * Defaults to true; when false, onScroll returns at once, so no drag mode is picked and drags
     * are ignored.
     */
    protected boolean slidingTag = true;

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            LogUtil.d("单击,播放状态：" + mMediaPlayer.getPlayStateChanged());
            // Taps toggle the controls only when they are enabled, the type is not LIVE_EMPTY and
            // the play state is 2, 3, 4, 6 or 7; onClick is called for every confirmed single tap
            // either way.
            if (mShowController && videoType != ChsVideoType.VIDEO_TYPE_LIVE_EMPTY) {
                if (mMediaPlayer.getPlayStateChanged() == 6 || mMediaPlayer.getPlayStateChanged() == 4 || mMediaPlayer.getPlayStateChanged() == 3 ||
                        mMediaPlayer.getPlayStateChanged() == 2 || mMediaPlayer.getPlayStateChanged() == 7) {
                    if (mShowing) {
                        hideController();
                    } else {
                        showController();
                    }
                }
            }
            onClick();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            LogUtil.d("双击");
            onDoubleClick();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!slidingTag) {
                return false;
            }
            // startX and startY come from the down event, so volume and brightness use the total
            // vertical travel since the touch began rather than the per-event distanceY.
            float startX = e1.getX();
            float startY = e1.getY();
            int y = (int) e2.getY();
            int windowWidth = getWidth();
            int windowHeight = getHeight();

            // The first scroll event of a gesture only picks the mode; adjustments start from the
            // second event.
            if (scrollTagChosen) {
                if (scrollTag == 1) {
                    onVolumeSlide((startY - y) / windowHeight);
                } else if (scrollTag == 2) {
                    onBrightnessSlide((startY - y) / windowHeight);
                } else if (scrollTag == 3) {
                    onPositionSlide(distanceX);
                }
            } else {
                // Regions, traced for a 1080 by 1920 view: a vertical drag starting right of x 720
                // sets volume, and one starting left of x 360 sets brightness. A horizontal drag
                // starting between x 154 and 925 and above y 1536 seeks. A start matching none
                // leaves scrollTag at 0 while scrollTagChosen is set below, so the rest of that
                // gesture does nothing.
                if (startX > windowWidth * 2 / 3 && Math.abs(distanceY) > Math.abs(distanceX)) {
                    scrollTag = 1;
                } else if (startX < windowWidth / 3 && Math.abs(distanceY) > Math.abs(distanceX)) {
                    scrollTag = 2;
                } else if (startX > windowWidth / 7 && startX < windowWidth * 6 / 7 && startY < windowHeight * 4 / 5 && Math.abs(distanceX) > Math.abs(distanceY)) {
                    // Seeking is refused here. Returning before scrollTagChosen is set makes the
                    // next scroll event choose a mode again.
                    if (videoType == ChsVideoType.VIDEO_TYPE_LIVE || videoType == ChsVideoType.VIDEO_TYPE_MONITORING || videoType == ChsVideoType.VIDEO_TYPE_LIVE_EMPTY) {
                        return false;
                    }
                    // Play states 0, 5, -1 and 1 also refuse seeking, with the same retry on the
                    // next event.
                    if (mMediaPlayer.getPlayStateChanged() == 0
                            || mMediaPlayer.getPlayStateChanged() == 5
                            || mMediaPlayer.getPlayStateChanged() == -1
                            || mMediaPlayer.getPlayStateChanged() == 1) {
                        return false;
                    }

                    // The periodic progress refresh is stopped so it does not redraw the position
                    // during the drag, and endGesture starts it again; mNewPosition begins at the
                    // current playback position.
                    cancelUpdateProgressTimer();
                    scrollTag = 3;
                    mSeekOffset = 0;
                    mNewPosition = mMediaPlayer.getCurrentPosition();

                }
                scrollTagChosen = true;
            }
            return true;
        }
    }

    /**
     * Seek target in milliseconds, set when seek mode starts, updated by onPositionSlide and
     * applied by endGesture.
     */
    private long mNewPosition;

    /**
     * 滑动调节进度
     */
    private void onPositionSlide(float distanceX) {
        // For DEFAULT and VIDEO, each event moves the offset by 0.5% of the duration, backward
        // when the finger moves left (distanceX > 0), however far it moved. The position is
        // re-read from the player each time and clamped to 0..duration. Example: a duration of
        // 200000 ms gives 1000 ms steps, so ten leftward events from 60000 ms show 50000 ms.
        // Durations under 200 ms give a step of 0.
        if (videoType == ChsVideoType.VIDEO_TYPE_DEFAULT || videoType == ChsVideoType.VIDEO_TYPE_VIDEO) {
            long duration = mMediaPlayer.getDuration();
            mNewPosition = mMediaPlayer.getCurrentPosition();

            if (distanceX > 0) {
                mSeekOffset -= duration * 5 / 1000;
            } else if (distanceX < 0) {
                mSeekOffset += duration * 5 / 1000;
            }
            mNewPosition += mSeekOffset;
            if (mSeekOffset > 0) {
                mNewPosition = Math.min(duration, mNewPosition);
                showChangePosition(duration, mNewPosition);
            } else {
                mNewPosition = Math.max(0, mNewPosition);
                showChangePosition(duration, mNewPosition);
            }
        } else if (videoType == ChsVideoType.VIDEO_TYPE_HK || videoType == ChsVideoType.VIDEO_TYPE_HK_R || videoType == ChsVideoType.VIDEO_TYPE_SHIYI) {
            showChsPosition(distanceX);
        }
    }

    /**
     * 滑动改变声音大小
     */
    private void onVolumeSlide(float percent) {
        float maxVolume = mMediaPlayer.getMaxVolume();

        // The starting volume is read once per gesture, with negative values raised to 0, and is
        // shown before the first change.
        if (mVolume == -1) {
            mVolume = mMediaPlayer.getVolume();
            if (mVolume < 0) {
                mVolume = 0;
            }
            showChangeVolume((int) (mVolume * 100 / maxVolume));
        }

        // percent is the upward travel as a fraction of the view height, so a full-height drag
        // spans the whole volume range. Example: max 15, start 6 and an upward drag of 20% give
        // 0.2 * 15 + 6 = 9, shown as 60 and set as 9.
        float index = percent * maxVolume + mVolume;

        // 变更声音
        index = Math.max(0, Math.min(maxVolume, index));
        showChangeVolume((int) ((double) index / maxVolume * 100));
        mMediaPlayer.setVolume((int) index);
    }

    /**
     * Starting brightness for the current gesture; -1 means not yet read, and endGesture resets
     * it.
     */
    private float mBrightness = -1;

    /**
     * 滑动改变亮度
     */
    private void onBrightnessSlide(float percent) {
        // Uses the hosting Activity's window, found from the context on each call.
        Window window = VideoUtil.scanForActivity(getContext()).getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The window brightness is read once per gesture. A value of 0 or below, which includes
        // the no-override value -1, is replaced by 0.5, and a tiny positive value is raised to
        // 0.01.
        if (mBrightness < 0) {
            mBrightness = attributes.screenBrightness;
            if (mBrightness <= 0.00f) {
                mBrightness = 0.50f;
            }
            if (mBrightness < 0.01f) {
                mBrightness = 0.01f;
            }
        }
        // The new level is the start plus the drag fraction, clamped to 0.01..1. Example: starting
        // at 0.5 and dragging up 30% of the height gives 0.8, shown as 80.
        attributes.screenBrightness = mBrightness + percent;
        if (attributes.screenBrightness > 1.0f) {
            attributes.screenBrightness = 1.0f;
        } else if (attributes.screenBrightness < 0.01f) {
            attributes.screenBrightness = 0.01f;
        }
        showChangeBrightness((int) (attributes.screenBrightness * 100));
        VideoUtil.scanForActivity(getContext()).getWindow().setAttributes(attributes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {

            // Finish the active gesture before the detector sees the lift or the cancel.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 手离开屏幕
                endGesture();

                break;
            default:
                break;
        }
        // Since onDown is not overridden, the detector reports a first down event as unhandled.
        // super.onTouchEvent then consumes it because the view was made clickable, which keeps the
        // rest of the gesture coming to this view.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void endGesture() {
        // Closes the overlay of the mode chosen for this gesture; a seek is applied only for
        // DEFAULT and VIDEO. The progress timer that was cancelled when seek mode began is
        // restarted.
        switch (scrollTag) {
            case 1:
                hideChangeVolume();
                break;
            case 2:
                hideChangeBrightness();
                break;
            case 3:
                //移动到视频的指定进度
                // 隐藏seek进度条
                if (videoType == ChsVideoType.VIDEO_TYPE_DEFAULT || videoType == ChsVideoType.VIDEO_TYPE_VIDEO) {
                    // 跳转进度
                    mMediaPlayer.seekTo(mNewPosition);
                }
                hideChangePosition();

                startUpdateProgressTimer();
                break;
            default:
                break;

        }
        // All per-gesture state is cleared so the next touch re-reads volume and brightness and
        // picks its mode afresh.
        mBrightness = -1;
        mVolume = -1;
        scrollTag = 0;
        scrollTagChosen = false;
        mSeekOffset = 0;
    }

    /**
     * 开始定时器，定时获取视频播放位置等
     */
    protected void startUpdateProgressTimer() {
        //如果是直播，暂时不获取当前播放位置
        if (videoType == ChsVideoType.VIDEO_TYPE_LIVE || videoType == ChsVideoType.VIDEO_TYPE_MONITORING || videoType == ChsVideoType.VIDEO_TYPE_SHIYI || videoType == ChsVideoType.VIDEO_TYPE_LIVE_EMPTY) {
            return;
        }
        // Any running timer is cancelled first so repeated starts never leave two tasks updating
        // progress.
        cancelUpdateProgressTimer();
        if (mUpdateProgressTimer == null) {
            mUpdateProgressTimer = new Timer();
        }
        if (mUpdateProgressTimerTask == null) {
            // The timer runs the task on its own background thread, so the task posts
            // updateProgress to this view's UI thread; the first update is immediate and later
            // ones follow every 1000 ms.
            mUpdateProgressTimerTask = new TimerTask() {
                @Override
                public void run() {
                    BaseVideoController.this.post(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    });
                }
            };
        }
        mUpdateProgressTimer.schedule(mUpdateProgressTimerTask, 0, 1000);
        LogUtil.d("开启进度计时器");
    }

    /**
     * 关闭播放器的定时器，
     */
    protected void cancelUpdateProgressTimer() {
        LogUtil.d("关闭进度计时器");
        // Does nothing when no timer is running, so callers may call it before any start.
        if (mUpdateProgressTimer != null) {
            mUpdateProgressTimer.cancel();
            mUpdateProgressTimer = null;
        }
        if (mUpdateProgressTimerTask != null) {
            mUpdateProgressTimerTask.cancel();
            mUpdateProgressTimerTask = null;
        }
    }

    /////////////////////////////控制view显示隐藏相关方法/////////////////////////////

    private CountDownTimer mDismissTopBottomCountDownTimer;

    /**
     * The auto-hide countdown restarts on every show, so the controls hide mDefaultTimeout ms
     * after the latest show unless hideController runs first.
     */
    protected void showController() {
        startDismissTopBottomTimer();
        show();
        mShowing = true;
    }

    protected void hideController() {
        cancelDismissTopBottomTimer();
        hide();
        mShowing = false;
    }


    /**
     * One CountDownTimer is reused, and cancelling then starting it restarts the full countdown.
     * When it finishes, it hides the controls and clears mShowing without going through
     * hideController.
     */
    public void startDismissTopBottomTimer() {
        cancelDismissTopBottomTimer();
        if (mDismissTopBottomCountDownTimer == null) {
            mDismissTopBottomCountDownTimer = new CountDownTimer(mDefaultTimeout, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    mShowing = false;
                    hide();
                }
            };
        }
        mDismissTopBottomCountDownTimer.start();
    }

    /**
     * Does nothing if the countdown was never created.
     */
    public void cancelDismissTopBottomTimer() {
        if (mDismissTopBottomCountDownTimer != null) {
            mDismissTopBottomCountDownTimer.cancel();
        }
    }


}
