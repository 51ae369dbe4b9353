/*
 * Drives the on-screen controls of a video player view. It inflates the chs_controller layout,
 * looks up its child views in initView, and wires each button either to a call on the inherited
 * mMediaPlayer or to an optional public callback that stays null until its setter is used. The
 * inherited playback logic reports state and mode numbers through onPlayStateChanged and
 * onPlayModeChanged, which switch panels and icons on or off. Progress for the default and video
 * types is computed here from position and duration; other types hand off to inherited helpers
 * such as updateChsProgress, chsSliding and onStopTracking.
 */
package com.bravinex.videolibrary.videoplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravinex.video.R;
import com.bravinex.videolibrary.bean.BitRateBean;
import com.bravinex.videolibrary.ui.VerticalSeekBar;
import com.bravinex.videolibrary.ui.adapter.ClarityAdapter;
import com.bravinex.videolibrary.util.ChsVideoType;
import com.bravinex.videolibrary.util.LogUtil;
import com.bravinex.videolibrary.util.VideoUtil;

import java.util.List;

/**
 * 播放器控制UI
 */
public class ChsVideoController extends ChsLiveOfBackSeeController implements SeekBar.OnSeekBarChangeListener {

    /**
     * Views bound by initView from the chs_controller layout. Each is null until that method has
     * run, so the listeners, setters and getters below that touch them depend on it having run
     * first.
     */
    private ImageView controller_image_bg;
    private LinearLayout controller_layout_error;
    private LinearLayout controller_layout_completed;
    private LinearLayout controller_layout_top;
    private LinearLayout controller_layout_bottom;
    private LinearLayout controller_layout_loading;
    private LinearLayout controller_layout_timeout;
    private LinearLayout controller_layout_sliding;
    private LinearLayout controller_layout_volume;
    private FrameLayout controller_layout_bitrate;
    private ImageView controller_image_icon;
    private TextView controller_btn_replay;
    private TextView controller_btn_retry;
    private Button controller_btn_timeout_refresh;
    private Button controller_btn_timeout_add;
    private TextView controller_sliding_text;
    private TextView controller_text_error;
    private TextView controller_title;
    private TextView controller_currentTime;
    private TextView controller_endTime;
    private SeekBar controller_seekBar;
    private TextView controller_load;
    private ImageView controller_btn_play;
    private ImageView controller_audio;
    private ImageView controller_btn_volume;
    private VerticalSeekBar controller_seekBar_volume;
    private TextView controller_btn_bitrate;
    private ListView controller_list;
    private ImageView controller_btn_rotating;
    private ImageView controller_btn_lock;
    private ImageView controller_start;
    /**
     * Set true by setClarityList once a non-empty list arrives and never cleared in this class;
     * both play modes read it to decide whether the bitrate button is shown.
     */
    private boolean bitrateTag;

    /**
     * Fade-in and fade-out animations loaded once per instance and shared by the top and bottom
     * bars in showController.
     */
    private Animation mShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.chs_anim_alpha_in);
    private Animation mHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.chs_anim_alpha_out);
    /**
     * When true, full-screen mode hides the rotate and lock buttons, and showController leaves the
     * lock button's visibility alone.
     */
    private boolean lockRotatingUi;
    /**
     * Only takes effect together with a non-null onVideoBack; otherwise the back button falls
     * through to the built-in full-screen and finish handling.
     */
    private boolean isBackListener;//是否把退出交给外层处理
    /**
     * Holds the last value given to setAudioPlay, which also shows or removes controller_audio.
     */
    private boolean audioPlay;
    private ImageView controller_btn_share;
    private ImageView controller_btn_projection;
    private ImageView controller_btn_like;
    private ImageView controller_btn_grid;
    private ImageView controller_btn_back;
    /**
     * Built anew on each setClarityList call; its position is kept in step with defaultPos.
     */
    private ClarityAdapter clarityAdapter;
    /**
     * Index of the selected clarity entry: the first entry flagged default, or 0 when none is,
     * then whichever row was last tapped.
     */
    private int defaultPos;
    private ImageView controller_top_image;
    /**
     * Second argument passed to onVideoBrClickListener on a clarity tap; it keeps its last value
     * from one tap to the next.
     */
    private int clarityDelay;

    public ChsVideoController(@NonNull Context context) {
        super(context);
    }

    public ChsVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChsVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chs_controller;
    }

    @Override
    protected void initView() {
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
        controller_title = findViewById(R.id.controller_title);
        controller_currentTime = findViewById(R.id.controller_currentTime);
        controller_endTime = findViewById(R.id.controller_endTime);
        controller_sliding_text = findViewById(R.id.controller_sliding_text);
        controller_seekBar = findViewById(R.id.controller_seekBar);
        controller_load = findViewById(R.id.controller_load);
        controller_text_error = findViewById(R.id.controller_text_error);
        controller_btn_play = findViewById(R.id.controller_btn_play);
        controller_audio = findViewById(R.id.controller_audio);
        controller_layout_timeout = findViewById(R.id.controller_layout_timeout);
        controller_btn_timeout_refresh = findViewById(R.id.controller_btn_timeout_refresh);
        controller_btn_timeout_add = findViewById(R.id.controller_btn_timeout_add);
        controller_layout_volume = findViewById(R.id.controller_layout_volume);
        controller_layout_bitrate = findViewById(R.id.controller_layout_bitrate);
        controller_list = findViewById(R.id.controller_list);
        controller_btn_bitrate = findViewById(R.id.controller_btn_bitrate);
        controller_seekBar_volume = findViewById(R.id.controller_seekBar_volume);
        controller_btn_lock = findViewById(R.id.controller_btn_lock);
        controller_btn_rotating = findViewById(R.id.controller_btn_rotating);
        controller_btn_volume = findViewById(R.id.controller_btn_volume);
        controller_start = findViewById(R.id.controller_start);
        controller_btn_share = findViewById(R.id.controller_btn_share);
        controller_btn_projection = findViewById(R.id.controller_btn_projection);
        controller_btn_like = findViewById(R.id.controller_btn_like);
        controller_btn_grid = findViewById(R.id.controller_btn_grid);
        controller_btn_back = findViewById(R.id.controller_btn_back);
        controller_top_image = findViewById(R.id.controller_top_image);
        setControllerView(controller_seekBar, controller_currentTime, controller_endTime);
        initClickListener();
    }

    /**
     * Attaches one listener per control. Buttons tied to outside features only forward to their
     * public callback and do nothing while it is null; playback buttons act on mMediaPlayer
     * directly.
     */
    private void initClickListener() {
        controller_seekBar.setOnSeekBarChangeListener(this);
        // Both timeout buttons read their callback field at click time, so setting the callback
        // after initView still takes effect.
        controller_btn_timeout_refresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTimeOutRefreshClick != null) {
                    onTimeOutRefreshClick.onRefresh();
                }
            }
        });
        controller_btn_timeout_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTimeOutAddClick != null) {
                    onTimeOutAddClick.onAdd();
                }
            }
        });
        controller_seekBar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Returns on user drags, so only progress set from code, such as the setProgress
                // in the volume button handler, is turned into a player volume.
                if (fromUser) {
                    return;
                }
                // Maps the 0 to 100 bar onto the player's range and clamps it to 0..max: with a
                // maximum volume of 15 and progress 40, 40 * 15 / 100 gives 6 by integer division.
                int volume = progress * mMediaPlayer.getMaxVolume() / 100;
                if (volume < 0) volume = 0;
                volume = Math.min(mMediaPlayer.getMaxVolume(), volume);
                mMediaPlayer.setVolume(volume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels the inherited top and bottom dismiss timer while the volume bar is held;
                // releasing the bar starts it again.
                cancelDismissTopBottomTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startDismissTopBottomTimer();
            }
        });
        controller_layout_bitrate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that reaches the bitrate panel's own area closes it; the panel is opened
                // only by controller_btn_bitrate.
                if (controller_layout_bitrate.getVisibility() == VISIBLE) {
                    setViewVisibility(controller_layout_bitrate, false);
                }
            }
        });
        controller_btn_bitrate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewVisibility(controller_layout_bitrate, true);
            }
        });
        controller_btn_rotating.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rotate button and the non-TV back path both go through the inherited
                // doStartStopFullScreen.
                doStartStopFullScreen();
            }
        });
        controller_btn_lock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the player's lock flag and swaps the icon to match, then reports the value
                // read back from the player to onVideoLock.
                if (mMediaPlayer.getMediaControllerLock()) {
                    controller_btn_lock.setBackgroundResource(R.drawable.unlock_screen_n);
                    mMediaPlayer.setMediaControllerLock(false);
                } else {
                    controller_btn_lock.setBackgroundResource(R.drawable.lock_screen_n);
                    mMediaPlayer.setMediaControllerLock(true);
                }
                if (onVideoLock != null) {
                    onVideoLock.VideoLock(mMediaPlayer.getMediaControllerLock());
                }
            }
        });
        controller_btn_volume.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller_layout_volume.getVisibility() == GONE) {
                    // Syncs the vertical bar to the player's current volume as a percentage before
                    // showing it, e.g. volume 6 of 15 gives 40. Because this is a change from
                    // code, the bar's listener then writes 40 * 15 / 100 = 6 back to the player.
                    controller_seekBar_volume.setProgress(100 * mMediaPlayer.getVolume() / mMediaPlayer.getMaxVolume());
                    setViewVisibility(controller_layout_volume, true);
                } else {
                    setViewVisibility(controller_layout_volume, false);
                }
            }
        });
        controller_btn_projection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onVideoProjectIon != null) {
                    onVideoProjectIon.videoProjectIon();
                }
            }
        });
        controller_btn_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onVideoShare != null) {
                    onVideoShare.videoShare();
                }
            }
        });
        controller_btn_like.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onVideoLike != null) {
                    onVideoLike.videoLike();
                }
            }
        });
        controller_btn_grid.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onVideoGrid != null) {
                    onVideoGrid.videoGrid();
                }
            }
        });
        controller_btn_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An outside handler wins only when isBackListener is set and onVideoBack is
                // non-null. Otherwise full screen is left, through stopFullScreen when the
                // inherited TV flag is set and through doStartStopFullScreen when it is not;
                // outside full screen the Activity found by scanForActivity is finished, or
                // nothing happens if none is found.
                if (isBackListener && onVideoBack != null) {
                    onVideoBack.VideoBack();
                } else {
                    if (mMediaPlayer.isFullScreen()) {
                        if (TV) {
                            mMediaPlayer.stopFullScreen();
                        } else {
                            doStartStopFullScreen();
                        }
                    } else {
                        Activity activity = VideoUtil.scanForActivity(getContext());
                        if (activity == null) {
                            return;
                        }
                        activity.finish();
                    }
                }
            }
        });
        controller_start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start button, hidden again in play state 1, calls start on the player
                // directly.
                mMediaPlayer.start();
            }
        });
        controller_top_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the top image hides it and clears its background resource, so a caller
                // must set an image again before showing it.
                setViewVisibility(controller_top_image, false);
                controller_top_image.setBackgroundResource(0);
            }
        });
        controller_btn_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play and pause share one button; its icon is switched by play states 3, 4 and 6.
                doPauseResume();
            }
        });
        // Replay after completion and retry after an error both call refresh on the player.
        controller_btn_replay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaPlayer.refresh();
            }
        });
        controller_btn_retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaPlayer.refresh();
            }
        });
    }

    /**
     * Hides with GONE so hidden views free their layout space; only the seek bar is hidden with
     * INVISIBLE, set directly in onPlayModeChanged.
     */
    private void setViewVisibility(View view, boolean visible) {
        view.setVisibility(visible ? VISIBLE : GONE);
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
     * Shows or hides both bars with their fade animation. The lock button follows only in full
     * screen with lockRotatingUi false, and the volume panel is closed on every hide but never
     * opened by a show.
     */
    private void showController(boolean show) {
        setViewVisibility(controller_layout_top, show);
        controller_layout_top.startAnimation(show ? mShowAnim : mHideAnim);
        setViewVisibility(controller_layout_bottom, show);
        controller_layout_bottom.startAnimation(show ? mShowAnim : mHideAnim);
        if (mMediaPlayer.isFullScreen() && !lockRotatingUi) {
            setViewVisibility(controller_btn_lock, show);
        }
        if (!show) {
            setViewVisibility(controller_layout_volume, false);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // States -1 and 5 stop progress updates and hide the bars before showing the error or
        // completed panel; 1 resets every overlay to a bare loading state; 3 and 4 set the play
        // icon and start or cancel the dismiss timer; 6 and 7 toggle the loading panel for
        // buffering. Other values are ignored.
        switch (playState) {
            case -1: //播放错误
                setViewVisibility(controller_layout_loading, false);
                cancelUpdateProgressTimer();
                hide();
                setViewVisibility(controller_layout_error, true);
                break;
            case 1: //播放准备中
                setViewVisibility(controller_layout_loading, true);
                controller_load.setText("正在准备...");
                // State 1 also hides the cover image, which state 5 shows again alongside the
                // completed panel.
                setViewVisibility(controller_image_bg, false);
                setViewVisibility(controller_layout_error, false);
                setViewVisibility(controller_layout_completed, false);
                setViewVisibility(controller_layout_top, false);
                setViewVisibility(controller_layout_bottom, false);
                setViewVisibility(controller_layout_sliding, false);
                setViewVisibility(controller_layout_bitrate, false);
                setViewVisibility(controller_layout_volume, false);
                setViewVisibility(controller_start, false);
                break;
            case 2: //播放准备就绪
                // Progress updates begin only at state 2; state 1 leaves the timer as it was.
                startUpdateProgressTimer();
                break;
            case 3: //正在播放
                setViewVisibility(controller_layout_loading, false);
                controller_btn_play.setImageResource(R.drawable.vod_play_icon_pause);
                startDismissTopBottomTimer();
                break;
            case 4: //暂停播放
                setViewVisibility(controller_layout_loading, false);
                controller_btn_play.setImageResource(R.drawable.vod_play_icon_play);
                cancelDismissTopBottomTimer();
                break;
            case 6: //正在缓冲
                setViewVisibility(controller_layout_loading, true);
                controller_btn_play.setImageResource(R.drawable.vod_play_icon_pause);
                controller_load.setText("正在缓冲...");
                LogUtil.d("缓冲:" + mMediaPlayer.getTcpSpeed());
                break;
            case 7: //缓冲就绪
                setViewVisibility(controller_layout_loading, false);
                break;
            case 5: //播放完成
                cancelUpdateProgressTimer();
                hide();
                setViewVisibility(controller_image_bg, true);
                setViewVisibility(controller_layout_completed, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayModeChanged(int playMode) {
        // Mode 10 shows back and, for types other than monitoring and live, the bitrate button
        // when a clarity list was given; it hides the top image, volume controls, lock and both
        // time labels. Mode 11 also shows rotate, lock, volume and times for those other types,
        // honoring lockRotatingUi.
        switch (playMode) {
            case 10://普通
                setViewVisibility(controller_btn_back, true);
                if (videoType != ChsVideoType.VIDEO_TYPE_MONITORING && videoType != ChsVideoType.VIDEO_TYPE_LIVE) {
                    if (bitrateTag) {
                        setViewVisibility(controller_btn_bitrate, true);
                    } else {
                        setViewVisibility(controller_btn_bitrate, false);
                    }
                } else {
                    setViewVisibility(controller_btn_bitrate, false);
                    // Monitoring and live types hide the seek bar with INVISIBLE, so it keeps its
                    // space in the bottom bar.
                    controller_seekBar.setVisibility(INVISIBLE);
                }
                setViewVisibility(controller_top_image, false);
                setViewVisibility(controller_btn_volume, false);
                setViewVisibility(controller_btn_lock, false);
                setViewVisibility(controller_layout_volume, false);
                setViewVisibility(controller_endTime, false);
                setViewVisibility(controller_currentTime, false);
                break;
            case 11://全屏
                setViewVisibility(controller_btn_back, true);
                if (videoType != ChsVideoType.VIDEO_TYPE_MONITORING && videoType != ChsVideoType.VIDEO_TYPE_LIVE) {
                    if (lockRotatingUi) {
                        setViewVisibility(controller_btn_rotating, false);
                        setViewVisibility(controller_btn_lock, false);
                    } else {
                        setViewVisibility(controller_btn_rotating, true);
                        // The lock button is only shown if the bars are currently showing, in step
                        // with showController, which toggles it together with the bars.
                        if (ismShowing()) {
                            setViewVisibility(controller_btn_lock, true);
                        }
                    }
                    setViewVisibility(controller_btn_volume, true);
                    if (bitrateTag) {
                        setViewVisibility(controller_btn_bitrate, true);
                    } else {
                        setViewVisibility(controller_btn_bitrate, false);
                    }
                    setViewVisibility(controller_endTime, true);
                    setViewVisibility(controller_currentTime, true);
                } else {
                    setViewVisibility(controller_btn_volume, false);
                    setViewVisibility(controller_btn_bitrate, false);
                    setViewVisibility(controller_btn_lock, false);
                    setViewVisibility(controller_layout_volume, false);
                    setViewVisibility(controller_endTime, false);
                    setViewVisibility(controller_currentTime, false);
                    setViewVisibility(controller_top_image, false);
                    controller_seekBar.setVisibility(INVISIBLE);
                }

                break;
            default:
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
        // For the default and video types the percentage is computed here in float arithmetic,
        // since currentPosition is a float: position 30000 of duration 120000 gives 30000 * 100 /
        // 120000 = 25. Other types go to the inherited updateChsProgress.
        float currentPosition = mMediaPlayer.getCurrentPosition();
        if (videoType == ChsVideoType.VIDEO_TYPE_DEFAULT || videoType == ChsVideoType.VIDEO_TYPE_VIDEO) {
            long duration = mMediaPlayer.getDuration();
            int percentage = (int) (currentPosition * 100 / duration);
            controller_currentTime.setText(VideoUtil.formatTime((long) currentPosition));
            controller_endTime.setText(VideoUtil.formatTime(duration));
            controller_seekBar.setProgress(percentage);
        } else {
            updateChsProgress(currentPosition);
        }
    }

    /**
     * Drag preview for the seek gesture: the icon shows the forward image when the target is past
     * the current position, the text shows target over duration, and the seek bar and
     * setCurrentTime get the target percentage, e.g. 45000 of 180000 gives 25. The player is not
     * sought in this method.
     */
    @Override
    protected void showChangePosition(long duration, long newCurrentPosition) {
        if (controller_layout_sliding.getVisibility() != View.VISIBLE) {
            setViewVisibility(controller_layout_sliding, true);
        }
        if (newCurrentPosition > mMediaPlayer.getCurrentPosition()) {
            controller_image_icon.setImageResource(R.mipmap.vod_playing_icon_ff);
        } else {
            controller_image_icon.setImageResource(R.mipmap.vod_playing_icon_fb);
        }
        controller_sliding_text.setText(VideoUtil.formatTime(newCurrentPosition) + "/" + VideoUtil.formatTime(duration));
        int newPositionProgress = (int) (100f * newCurrentPosition / duration);
        controller_seekBar.setProgress(newPositionProgress);
        setCurrentTime(newPositionProgress);
    }

    /**
     * Swipe preview for the other types. On the first call of a swipe, while the sliding panel is
     * still hidden, a SHIYI stream stores the seek bar progress in the inherited oldProgress. A
     * positive distanceX gets the icon showChangePosition uses for moving back, a negative one the
     * forward icon, and zero keeps the last icon.
     */
    @Override
    protected void showChsPosition(float distanceX) {
        if (controller_layout_sliding.getVisibility() != View.VISIBLE) {
            setViewVisibility(controller_layout_sliding, true);
            if (videoType == ChsVideoType.VIDEO_TYPE_SHIYI) {
                oldProgress = controller_seekBar.getProgress();
            }
        }
        if (distanceX > 0) {
            controller_image_icon.setImageResource(R.mipmap.vod_playing_icon_fb);
        } else if (distanceX < 0) {
            controller_image_icon.setImageResource(R.mipmap.vod_playing_icon_ff);
        }
        // The inherited chsSliding receives the raw distance and the label, and writes the panel
        // text itself.
        chsSliding(distanceX, controller_sliding_text);
    }

    /**
     * 隐藏手势滑动
     */
    @Override
    protected void hideChangePosition() {
        // For SHIYI and both HK types, ending the swipe also calls the inherited onStopTracking,
        // the same call a seek bar release makes for types other than default and video.
        setViewVisibility(controller_layout_sliding, false);
        if (videoType == ChsVideoType.VIDEO_TYPE_SHIYI || videoType == ChsVideoType.VIDEO_TYPE_HK || videoType == ChsVideoType.VIDEO_TYPE_HK_R) {
            onStopTracking();
        }
    }

    /**
     * 显示音量显示
     *
     * @param newVolumeProgress 音量
     */
    @Override
    protected void showChangeVolume(int newVolumeProgress) {
        if (controller_layout_sliding.getVisibility() != View.VISIBLE) {
            setViewVisibility(controller_layout_sliding, true);
        }
        // Reuses the shared sliding panel with the volume icon; the value is printed as given,
        // e.g. 40 becomes 40%.
        controller_image_icon.setImageResource(R.mipmap.vod_playing_icon_vol);
        controller_sliding_text.setText(newVolumeProgress + "%");
    }

    /**
     * 隐藏音量
     */
    @Override
    protected void hideChangeVolume() {
        // Brightness, volume and position all share controller_layout_sliding, so hiding any one
        // of them hides whichever was showing.
        setViewVisibility(controller_layout_sliding, false);
    }

    /**
     * 显示亮度显示
     *
     * @param newBrightnessProgress 亮度
     */
    @Override
    protected void showChangeBrightness(int newBrightnessProgress) {
        if (controller_layout_sliding.getVisibility() != View.VISIBLE) {
            setViewVisibility(controller_layout_sliding, true);
        }
        controller_image_icon.setImageResource(R.mipmap.vod_playing_icon_light);
        controller_sliding_text.setText(newBrightnessProgress + "%");
    }

    /**
     * 隐藏亮度
     */
    @Override
    protected void hideChangeBrightness() {
        setViewVisibility(controller_layout_sliding, false);
    }


    /**
     * 双击
     */
    @Override
    protected void onDoubleClick() {
        // Gesture taps are only forwarded; with no callback set, a double tap does nothing here.
        if (onVideoDoubleClick != null) {
            onVideoDoubleClick.onDoubleClick();
        }
    }

    @Override
    protected void onClick() {
        if (onVideoClick != null) {
            onVideoClick.onClick();
        }
    }

    /**
     * 进度条拖动
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores updates from code, such as the setProgress calls in updateProgress and
        // showChangePosition, and passes only user drags to setCurrentTime.
        if (!fromUser) {
            return;
        }
        setCurrentTime(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        LogUtil.d("onStartTrackingTouch");
        // Hands the start of every drag to the inherited onStartTracking, whatever the video type.
        onStartTracking();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        LogUtil.d("onStopTrackingTouch");
        if (videoType == ChsVideoType.VIDEO_TYPE_DEFAULT || videoType == ChsVideoType.VIDEO_TYPE_VIDEO) {
            // Converts the bar position back to a player position in long arithmetic, e.g.
            // duration 120000, progress 25, max 100 gives 30000, then seeks and restarts the
            // dismiss and progress timers. Other types leave the seek to onStopTracking.
            long position = mMediaPlayer.getDuration() * seekBar.getProgress() / seekBar.getMax();
            mMediaPlayer.seekTo(position);
            startDismissTopBottomTimer();
            startUpdateProgressTimer();
        } else {
            onStopTracking();
        }
    }

    /**
     * Ignores null or empty lists, so an earlier list stays in place. Otherwise it sets
     * bitrateTag, shows the button, picks the first entry flagged default or else 0, labels the
     * button with that entry's title, and finally reports that index with delay 0, so
     * onVideoBrClickListener must be set before this call to receive the initial choice.
     */
    public void setClarityList(List<BitRateBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        bitrateTag = true;
        setViewVisibility(controller_btn_bitrate, true);
        defaultPos = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isDefault()) {
                defaultPos = i;
                break;
            }
        }
        clarityAdapter = new ClarityAdapter(getContext());
        clarityAdapter.setData(list);
        clarityAdapter.setPos(defaultPos);
        controller_btn_bitrate.setText(list.get(defaultPos).getTitle());
        controller_list.setAdapter(clarityAdapter);
        controller_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap updates defaultPos, the adapter's position and the button label, then
                // closes the panel before reporting the choice.
                BitRateBean bean = (BitRateBean) parent.getAdapter().getItem(position);
                defaultPos = position;
                clarityAdapter.setPos(position);
                clarityAdapter.notifyDataSetChanged();
                controller_btn_bitrate.setText(bean.getTitle());
                setViewVisibility(controller_layout_bitrate, false);
                // Type 2 takes the delay from the "delay" value of playUrl, and types 4 and 5 take
                // the current seek bar progress. Other types pass whatever clarityDelay held last,
                // which is 0 until one of these branches has run.
                if (videoType == ChsVideoType.VIDEO_TYPE_SHIYI) {
                    clarityDelay = VideoUtil.getInts(VideoUtil.getDelay(playUrl, "delay"));
                } else if (videoType == ChsVideoType.VIDEO_TYPE_HK_R || videoType == ChsVideoType.VIDEO_TYPE_HK) {
                    clarityDelay = controller_seekBar.getProgress();
                }
                if (onVideoBrClickListener != null) {
                    onVideoBrClickListener.videoBrOnClickListener(position, clarityDelay);
                }

            }
        });
        // The initial report always passes 0 as the delay, whatever the video type.
        if (onVideoBrClickListener != null) {
            onVideoBrClickListener.videoBrOnClickListener(defaultPos, 0);
        }
    }

    public void setErrorTitle(String text) {
        // Null or empty text leaves the current error message unchanged.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        controller_text_error.setText(text);
    }

    public boolean isLockRotatingUi() {
        return lockRotatingUi;
    }

    /**
     * Takes effect on the next showController call or mode change; views already shown are not
     * updated by this setter.
     */
    public void setLockRotatingUi(boolean lockRotatingUi) {
        this.lockRotatingUi = lockRotatingUi;
    }

    public boolean isBackListener() {
        return isBackListener;
    }

    public void setBackListener(boolean backListener) {
        isBackListener = backListener;
    }

    public boolean isAudioPlay() {
        return audioPlay;
    }

    public void setAudioPlay(boolean audioPlay) {
        // Unlike the other setters, this one changes the view at once: controller_audio is shown
        // when true and removed from layout when false.
        this.audioPlay = audioPlay;
        if (audioPlay) {
            controller_audio.setVisibility(VISIBLE);
        } else {
            controller_audio.setVisibility(GONE);
        }
    }


    /**
     * 点击刷新
     */
    public interface onTimeOutRefreshClick {
        void onRefresh();
    }

    public onTimeOutRefreshClick getOnTimeOutRefreshClick() {
        return onTimeOutRefreshClick;
    }

    public void setOnTimeOutRefreshClick(onTimeOutRefreshClick onTimeOutRefreshClick) {
        this.onTimeOutRefreshClick = onTimeOutRefreshClick;
    }

    /**
     * Public and read by the timeout refresh button at click time; while null, that button does
     * nothing.
     */
    public onTimeOutRefreshClick onTimeOutRefreshClick;

    /**
     * Receives the chosen clarity index and a delay: 0 on the initial call from setClarityList,
     * clarityDelay on later taps.
     */
    public interface VideoBrOnClickListener {
        void videoBrOnClickListener(int position, int delay);
    }

    /**
     * 超时后点击添加
     */
    public interface onTimeOutAddClick {
        void onAdd();
    }

    /**
     * Must be set before setClarityList for the initial selection to be reported; taps read it at
     * click time.
     */
    public VideoBrOnClickListener onVideoBrClickListener;

    public void setOnVideoBrClickListener(VideoBrOnClickListener onVideoBrClickListener) {
        this.onVideoBrClickListener = onVideoBrClickListener;
    }

    public OnVideoGrid getOnVideoGrid() {
        return onVideoGrid;
    }

    public void setOnVideoGrid(OnVideoGrid onVideoGrid) {
        this.onVideoGrid = onVideoGrid;
    }

    public interface OnVideoGrid {
        void videoGrid();
    }

    /**
     * Like the other public callback fields, it may be assigned directly or through its setter;
     * the click handler checks it for null each time.
     */
    public OnVideoGrid onVideoGrid;

    public OnVideoLock getOnVideoLock() {
        return onVideoLock;
    }

    public void setOnVideoLock(OnVideoLock onVideoLock) {
        this.onVideoLock = onVideoLock;
    }

    public interface OnVideoLock {
        void VideoLock(boolean lock);
    }

    /**
     * Receives the lock state read back from the player after each toggle.
     */
    public OnVideoLock onVideoLock;

    public OnVideoShare getOnVideoShare() {
        return onVideoShare;
    }

    public void setOnVideoShare(OnVideoShare onVideoShare) {
        this.onVideoShare = onVideoShare;
    }

    public interface OnVideoShare {
        void videoShare();
    }

    public OnVideoShare onVideoShare;

    public OnVideoBack getOnVideoBack() {
        return onVideoBack;
    }

    public void setOnVideoBack(OnVideoBack onVideoBack) {
        this.onVideoBack = onVideoBack;
    }

    public interface OnVideoBack {
        void VideoBack();
    }

    /**
     * Consulted only while isBackListener is true.
     */
    public OnVideoBack onVideoBack;

    public OnVideoProjectIon getOnVideoProjectIon() {
        return onVideoProjectIon;
    }

    public void setOnVideoProjectIon(OnVideoProjectIon onVideoProjectIon) {
        this.onVideoProjectIon = onVideoProjectIon;
    }

    public interface OnVideoProjectIon {
        void videoProjectIon();
    }

    public OnVideoProjectIon onVideoProjectIon;

    public OnVideoLike getOnVideoLike() {
        return onVideoLike;
    }

    public void setOnVideoLike(OnVideoLike onVideoLike) {
        this.onVideoLike = onVideoLike;
    }

    public interface OnVideoLike {
        void videoLike();
    }

    public OnVideoLike onVideoLike;

    public onVideoDoubleClick getOnVideoDoubleClick() {
        return onVideoDoubleClick;
    }

    public void setOnVideoDoubleClick(onVideoDoubleClick onVideoDoubleClick) {
        this.onVideoDoubleClick = onVideoDoubleClick;
    }

    public interface onVideoDoubleClick {
        void onDoubleClick();
    }

    /**
     * Called from the inherited gesture handling through onDoubleClick; single taps go to
     * onVideoClick instead.
     */
    public onVideoDoubleClick onVideoDoubleClick;

    public onVideoClick getOnVideoClick() {
        return onVideoClick;
    }

    public void setOnVideoClick(onVideoClick onVideoClick) {
        this.onVideoClick = onVideoClick;
    }

    public interface onVideoClick {
        void onClick();
    }

    public onVideoClick onVideoClick;

    /**
     * Exposes the timeout panel; nothing in this class changes its visibility, so callers show and
     * hide it.
     */
    public LinearLayout getController_layout_timeout() {
        return controller_layout_timeout;
    }

    public onTimeOutAddClick onTimeOutAddClick;

    public void setOnTimeOutAddClick(onTimeOutAddClick onTimeOutAddClick) {
        this.onTimeOutAddClick = onTimeOutAddClick;
    }


    /**
     * Lets callers set an image and show the top image; play modes 10 and 11 and a tap on it hide
     * it again.
     */
    public ImageView getController_top_image() {
        return controller_top_image;
    }

    /**
     * Raw view getters let callers restyle or hide these buttons; their clicks still go to the
     * matching callbacks.
     */
    public ImageView getController_btn_share() {
        return controller_btn_share;
    }

    public ImageView getController_btn_projection() {
        return controller_btn_projection;
    }

    public ImageView getController_btn_like() {
        return controller_btn_like;
    }

    public ImageView getController_btn_grid() {
        return controller_btn_grid;
    }

    public ImageView getController_btn_back() {
        return controller_btn_back;
    }
}
