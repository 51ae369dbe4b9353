/*
 * Drives a player UI meant for TV remotes. initView binds the layout's views and click handlers.
 * The player reports changes through onPlayStateChanged and onPlayModeChanged, which switch the
 * loading, error, completed and control layouts on and off. For non-live types, remote keys go to
 * onKeyDown and onKeyUp: play-type keys toggle playback or reveal the controls, and left/right
 * keys step the seek bar between one start-tracking call and one stop-tracking call. Live,
 * monitoring and empty-live types fall through to the base class key handling. Show and hide share
 * two alpha animations that every constructor loads.
 */
package com.bravinex.videolibrary.videoplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravinex.video.R;
import com.bravinex.videolibrary.util.ChsVideoType;
import com.bravinex.videolibrary.util.LogUtil;
import com.bravinex.videolibrary.util.VideoUtil;

/**
 * 当是TV模式的时候，可以通过遥控器操作播放器
 */
public class ChsTvVideoController extends ChsLiveOfBackSeeController implements SeekBar.OnSeekBarChangeListener {


    /**
     * These fields hold views looked up in initView and stay null until it runs, so every listener
     * and state handler below assumes initView has already been called.
     */
    private TextView controller_load;
    private TextView controller_currentTime;
    private TextView controller_endTime;
    private TextView controller_title;
    private TextView controller_btn_replay;
    private TextView controller_btn_retry;
    private TextView controller_text_error;
    private TextView controller_sliding_text;
    private ImageView controller_btn_play;
    private ImageView controller_btn_back;
    private ImageView controller_image_bg;
    private ImageView controller_image_icon;
    private LinearLayout controller_layout_top;
    private LinearLayout controller_layout_sliding;
    private LinearLayout controller_layout_bottom;
    private LinearLayout controller_layout_loading;
    private LinearLayout controller_layout_error;
    private LinearLayout controller_layout_completed;
    private SeekBar controller_seekBar;

    /**
     * The top and bottom bars share these fade-in and fade-out animations; all three constructors
     * load both, so showController always finds them set.
     */
    private Animation mShowAnim;
    private Animation mHideAnim;

    public ChsTvVideoController(@NonNull Context context) {
        super(context);
        mShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.chs_anim_alpha_in);
        mHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.chs_anim_alpha_out);
    }

    public ChsTvVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.chs_anim_alpha_in);
        mHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.chs_anim_alpha_out);
    }

    public ChsTvVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.chs_anim_alpha_in);
        mHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.chs_anim_alpha_out);
    }

    @Override
    protected int getLayoutId() {
        // This is the layout whose view ids initView looks up.
        return R.layout.chs_controller_tv;
    }

    @Override
    protected void initView() {
        // Focus in touch mode lets the controller itself hold focus, so remote key events reach
        // onKeyDown; the requestFocus call in onPlayModeChanged relies on this.
        setFocusableInTouchMode(true);
        TV = true;
        controller_image_bg = findViewById(R.id.controller_image_bg);
        controller_layout_completed = findViewById(R.id.controller_layout_completed);
        controller_layout_error = findViewById(R.id.controller_layout_error);
        controller_layout_top = findViewById(R.id.controller_layout_top);
        controller_layout_bottom = findViewById(R.id.controller_layout_bottom);
        controller_layout_loading = findViewById(R.id.controller_layout_loading);
        controller_layout_sliding = findViewById(R.id.controller_layout_sliding);
        controller_image_icon = findViewById(R.id.controller_image_icon);
        controller_btn_replay = findViewById(R.id.controller_btn_replay);
        controller_btn_retry = findViewById(R.id.controller_btn_retry);
        controller_btn_back = findViewById(R.id.controller_btn_back);
        controller_title = findViewById(R.id.controller_title);
        controller_currentTime = findViewById(R.id.controller_currentTime);
        controller_endTime = findViewById(R.id.controller_endTime);
        controller_sliding_text = findViewById(R.id.controller_sliding_text);
        controller_seekBar = findViewById(R.id.controller_seekBar);
        controller_load = findViewById(R.id.controller_load);
        controller_text_error = findViewById(R.id.controller_text_error);
        controller_btn_play = findViewById(R.id.controller_btn_play);
        // The seek bar and both time labels are handed to the base class before any listener is
        // attached.
        setControllerView(controller_seekBar, controller_currentTime, controller_endTime);
        initClickListener();
    }

    /**
     * Routes seek bar events to this class's SeekBar callbacks and wires the four buttons; replay
     * and retry both call refresh on the player.
     */
    private void initClickListener() {
        //快进
        controller_seekBar.setOnSeekBarChangeListener(this);
        //播放
        controller_btn_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
            }
        });
        // 重播
        controller_btn_replay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaPlayer.refresh();
            }
        });
        // 返回
        controller_btn_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no Activity can be found from the context, pressing back does nothing.
                Activity activity = VideoUtil.scanForActivity(getContext());
                if (activity == null) {
                    return;
                }
                activity.finish();
            }
        });
        // 重试
        controller_btn_retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaPlayer.refresh();
            }
        });
    }


    /**
     * Uses GONE rather than INVISIBLE, so a hidden layout frees its space in the parent.
     */
    private void setViewVisibility(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }





    @Override
    protected void show() {
        showController(true);
    }

    @Override
    protected void hide() {
        showController(false);
    }

    /**
     * The play button switches without animation, while the top and bottom bars fade; both bars
     * start the same Animation object.
     */
    private void showController(boolean show) {
        setViewVisibility(controller_btn_play, show);
        setViewVisibility(controller_layout_top, show);
        controller_layout_top.startAnimation(show ? mShowAnim : mHideAnim);
        setViewVisibility(controller_layout_bottom, show);
        controller_layout_bottom.startAnimation(show ? mShowAnim : mHideAnim);

    }


    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case 1:
                setViewVisibility(controller_layout_loading, true);
                controller_load.setText("正在准备...");
                setViewVisibility(controller_image_bg, false);
                setViewVisibility(controller_layout_error, false);
                setViewVisibility(controller_layout_completed, false);
                setViewVisibility(controller_layout_top, false);
                setViewVisibility(controller_layout_bottom, false);
                setViewVisibility(controller_layout_sliding, false);
                break;
            // Shows the loading layout with the buffering text and the pause icon, and logs the
            // player's TCP speed.
            case 6:
                setViewVisibility(controller_layout_loading, true);
                controller_btn_play.setImageResource(R.drawable.vod_play_icon_pause);
                controller_load.setText("正在缓冲...");
                LogUtil.d("缓冲:" + mMediaPlayer.getTcpSpeed());
                break;
            case 7:
                setViewVisibility(controller_layout_loading, false);
                break;
            // Only starts the progress timer and leaves the loading layout as earlier states set
            // it.
            case 2:
                startUpdateProgressTimer();
                break;
            // Hides loading, shows the pause icon and starts the top/bottom dismiss timer.
            case 3:
                setViewVisibility(controller_layout_loading, false);
                controller_btn_play.setImageResource(R.drawable.vod_play_icon_pause);
                startDismissTopBottomTimer();
                break;
            // Shows the play icon and cancels the dismiss timer that case 3 started.
            case 4:
                setViewVisibility(controller_layout_loading, false);
                controller_btn_play.setImageResource(R.drawable.vod_play_icon_play);
                cancelDismissTopBottomTimer();
                break;
            // Progress updates stop and the bars are hidden before the error layout appears; its
            // retry button calls refresh.
            case -1:
                setViewVisibility(controller_layout_loading, false);
                cancelUpdateProgressTimer();
                hide();
                setViewVisibility(controller_layout_error, true);
                break;
            // Progress stops, the bars hide, and the cover image and the completed layout with its
            // replay button appear.
            case 5:
                cancelUpdateProgressTimer();
                hide();
                setViewVisibility(controller_image_bg, true);
                setViewVisibility(controller_layout_completed, true);
                break;
        }
    }

    @Override
    public void onPlayModeChanged(int playMode) {
        switch (playMode) {
            case 10:
                setViewVisibility(controller_endTime, false);
                setViewVisibility(controller_currentTime, false);
                break;
            case 11:
                if (videoType == ChsVideoType.VIDEO_TYPE_MONITORING) {
                    break;
                }
                setViewVisibility(controller_endTime, true);
                setViewVisibility(controller_currentTime, true);
                requestFocus();
                break;
        }
    }

    @Override
    public ImageView getCoverView() {
        return controller_image_bg;
    }

    @Override
    public void setTitle(String title) {
        controller_title.setText(title);
    }


    @Override
    protected void updateProgress() {
        float position = mMediaPlayer.getCurrentPosition();
        if (videoType == ChsVideoType.VIDEO_TYPE_DEFAULT || videoType == ChsVideoType.VIDEO_TYPE_VIDEO) {
            long duration = mMediaPlayer.getDuration();
            int progress = (int) (controller_seekBar.getMax() * position / duration);
            controller_currentTime.setText(VideoUtil.formatTime((long) position));
            controller_endTime.setText(VideoUtil.formatTime(duration));
            controller_seekBar.setProgress(progress);
        } else {
            updateChsProgress(position);
        }
    }

    /**
     * This and the hooks below are empty, so this controller shows no overlay for position, volume
     * or brightness changes, and single and double clicks do nothing here.
     */
    @Override
    protected void showChsPosition(float distanceX) {

    }

    @Override
    protected void showChangePosition(long duration, long newPosition) {

    }

    @Override
    protected void hideChangePosition() {

    }

    @Override
    protected void showChangeVolume(int newVolumeProgress) {

    }

    @Override
    protected void hideChangeVolume() {

    }

    @Override
    protected void showChangeBrightness(int newBrightnessProgress) {

    }

    @Override
    protected void hideChangeBrightness() {

    }

    @Override
    protected void onClick() {

    }

    @Override
    protected void onDoubleClick() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.d("onKeyDown");
        if (videoType == ChsVideoType.VIDEO_TYPE_LIVE || videoType == ChsVideoType.VIDEO_TYPE_MONITORING || videoType == ChsVideoType.VIDEO_TYPE_LIVE_EMPTY) {
            return super.onKeyDown(keyCode, event);
        }
        boolean consume = keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_MENU
                && keyCode != KeyEvent.KEYCODE_CALL && keyCode != KeyEvent.KEYCODE_ENDCALL;
        if (consume) {
            // 其余按键都在此消费，不再向下传递
            switch (keyCode) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    // A pending refresh takes priority over everything else. Otherwise, the first
                    // play-type press while the controls are hidden only shows them, and a later
                    // press while mShowing is true toggles playback.
                    if (mMediaPlayer.isRefresh()) {
                        mMediaPlayer.refresh();
                    } else if (mShowing) {
                        doPauseResume();
                    } else {
                        showController();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // While the controls are hidden, left/right only shows them and leaves the
                    // seek bar where it is.
                    if (!mShowing) {
                        showController();
                    } else {
                        // dynamicTag lets onStartTracking run once per held key, so repeats only
                        // step the bar; onKeyUp clears the flag.
                        if (!dynamicTag) {
                            onStartTracking();
                            dynamicTag = true;
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            // Each press moves the bar 4 units, for example from 50 to 46; the > 0
                            // and < max checks stop stepping once an end is reached.
                            if (controller_seekBar.getProgress() > 0) {
                                controller_seekBar.setProgress(controller_seekBar.getProgress() - 4);
                            }
                        } else {
                            if (controller_seekBar.getProgress() < controller_seekBar.getMax()) {
                                controller_seekBar.setProgress(controller_seekBar.getProgress() + 4);
                            }

                        }
                        // A setProgress call from code reports fromUser as false, so
                        // onProgressChanged ignores it and the time has to be set here.
                        setCurrentTime(controller_seekBar.getProgress());
                    }
                    break;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);


    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtil.d("onKeyUp");
        if (videoType == ChsVideoType.VIDEO_TYPE_LIVE || videoType == ChsVideoType.VIDEO_TYPE_MONITORING || videoType == ChsVideoType.VIDEO_TYPE_LIVE_EMPTY) {
            return super.onKeyUp(keyCode, event);
        }
        dynamicTag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                onStopTracking();
                return true;
            }
            default:
                return super.onKeyUp(keyCode, event);
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        setCurrentTime(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        LogUtil.d("onStartTrackingTouch");
        onStartTracking();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        LogUtil.d("onStopTrackingTouch");
        onStopTracking();
    }
}
