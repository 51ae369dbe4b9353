/*
 * Hosts a ChsVideoView in a fragment and drives it from the arguments Bundle. onCreateView finds
 * the view and runs init, which reads the arguments, wires a ChsVideoController with a back
 * handler, builds a PlayerConfig and then starts playback through playVideo, whose route depends
 * on videoType. On back outside full screen, the current position as a String and videoType go
 * either to an OnVideoBackListener or into the hosting activity's result. The view pauses in
 * onPause, starts in onResume and is released in onDestroy.
 */
package com.bravinex.videolibrary.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bravinex.video.R;
import com.bravinex.videolibrary.util.ChsVideoType;
import com.bravinex.videolibrary.util.LogUtil;
import com.bravinex.videolibrary.util.VideoUtil;
import com.bravinex.videolibrary.videoplayer.controller.ChsVideoController;
import com.bravinex.videolibrary.videoplayer.player.PlayerConfig;
import com.bravinex.videolibrary.videoplayer.view.BaseVideoView;
import com.bravinex.videolibrary.videoplayer.view.ChsVideoView;

public class VideoFragment extends Fragment {
    private ChsVideoView videoView;
    private ChsVideoController mchMediaController;
    //是否自动播放
    private boolean automaticPlay;
    //当前播放的位置
    private int resumePoint;
    //播放地址
    private String videoUrl;
    //播放标题
    private String videoTitle;
    //业务标签，区分场景
    private int videoType;
    //设置是否可自动旋转
    private boolean isRotating;
    //开启旋转后，是否锁屏屏幕旋转按钮 true是隐藏
    private boolean lockRotatingUi;
    //是否是RTSP地址直播
    private boolean RTSP;
    //是否是纯音频播放
    private boolean audioPlay;
    //不同业务类型自动切换横竖屏选择
    private boolean requestedOrientation;
    /**
     * Read only at the moment playback completes, so it may be set after the view has been
     * created.
     */
    private BaseVideoView.OnCompletionListener mOnCompletionListener;
    /**
     * When set, back presses outside full screen are reported here instead of finishing the
     * activity with a result.
     */
    private OnVideoBackListener onVideoBackListener;

    public OnVideoBackListener getVideoBackListener() {
        return onVideoBackListener;
    }

    public void setVideoBackListener(OnVideoBackListener onVideoBackListener) {
        this.onVideoBackListener = onVideoBackListener;
    }

    /**
     * Only these three keys are stored; init gives every other key its fallback, so isRotating and
     * automaticPlay become true and resumePoint falls back to the string "0".
     */
    public static VideoFragment newInstance(String videoUrl, String videoTitle, int videoType) {
        Bundle bundle = new Bundle();
        bundle.putInt("videoType", videoType);
        bundle.putString("videoUrl", videoUrl);
        bundle.putString("videoTitle", videoTitle);
        VideoFragment videoFragment = new VideoFragment();
        videoFragment.setArguments(bundle);
        return videoFragment;
    }

    /**
     * Same as the three-argument form, but also stores the start position as a String, which init
     * converts with VideoUtil.getInts.
     */
    public static VideoFragment newInstance(String videoUrl, String videoTitle, int videoType, String resumePoint) {
        Bundle bundle = new Bundle();
        bundle.putInt("videoType", videoType);
        bundle.putString("videoUrl", videoUrl);
        bundle.putString("videoTitle", videoTitle);
        bundle.putString("resumePoint", resumePoint);
        VideoFragment videoFragment = new VideoFragment();
        videoFragment.setArguments(bundle);
        return videoFragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        videoView = view.findViewById(R.id.videoView);
        // init needs videoView, so it must run after the lookup above; because init also starts
        // playback, playing begins while the view is being created.
        init();
        return view;
    }


    private void init() {
        Bundle bundle = getArguments();
        // Without arguments every field keeps its Java default (false, 0 or null), unlike the
        // fallbacks below, where isRotating and automaticPlay default to true.
        if (bundle != null) {
            RTSP = bundle.getBoolean("RTSP", false);
            lockRotatingUi = bundle.getBoolean("lockRotatingUi", false);
            isRotating = bundle.getBoolean("isRotating", true);
            videoUrl = bundle.getString("videoUrl");
            videoTitle = bundle.getString("videoTitle");
            videoType = bundle.getInt("videoType", ChsVideoType.VIDEO_TYPE_DEFAULT);
            automaticPlay = bundle.getBoolean("automaticPlay", true);
            resumePoint = VideoUtil.getInts(bundle.getString("resumePoint", "0"));
            audioPlay = bundle.getBoolean("audioPlay", false);
            requestedOrientation = bundle.getBoolean("requestedOrientation", false);
        }

        videoView.setOnCompletionListener(new BaseVideoView.OnCompletionListener() {
            @Override
            public void onCompletion() {
                LogUtil.d("播放结束");
                if (mOnCompletionListener != null) {
                    //播放结束是调用
                    mOnCompletionListener.onCompletion();
                }
            }
        });
        mchMediaController = new ChsVideoController(getActivity());
        mchMediaController.setTitle(videoTitle);
        mchMediaController.setVideoType(videoType);
        mchMediaController.setLockRotatingUi(lockRotatingUi);//是否隐藏锁屏旋转按钮
        mchMediaController.setBackListener(true);
        mchMediaController.setAudioPlay(audioPlay);
        mchMediaController.setOnVideoBack(new ChsVideoController.OnVideoBack() {
            @Override
            public void VideoBack() {
                // In full screen, back first leaves full screen; only a back press outside full
                // screen reports the position.
                if (videoView.isFullScreen()) {
                    mchMediaController.doStartStopFullScreen();
                } else {
                    if (onVideoBackListener != null) {//接口形式返回
                        onVideoBackListener.videoBackListener(getVideoDuration(), getVideoType());
                    } else {//intent形式返回
                        // The result uses the same keys as the arguments, so the caller can pass
                        // resumePoint and videoType into a new instance.
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("resumePoint", getVideoDuration());
                        bundle.putInt("videoType", getVideoType());
                        intent.putExtras(bundle);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            }
        });
        //是否开启横向全屏
        mchMediaController.setRequestedOrientation(requestedOrientation);
        //隐藏分屏按钮
        mchMediaController.getController_btn_grid().setVisibility(View.GONE);
        //隐藏点赞按钮
        mchMediaController.getController_btn_like().setVisibility(View.GONE);
        //隐藏推屏按钮
        mchMediaController.getController_btn_projection().setVisibility(View.GONE);
        //隐藏分享按钮
        mchMediaController.getController_btn_share().setVisibility(View.GONE);
        //设置播放器配置
        PlayerConfig.Builder playerConfig = new PlayerConfig.Builder();
        //循环播放
        if (automaticPlay) {
            playerConfig.setLooping();
        }

        //开启重力感应，根据设备的方向自动进入/退出全屏
        if (!lockRotatingUi&&isRotating) {
            playerConfig.autoRotate();
        }

        if (RTSP) {
            //启用rtsp
            playerConfig.enableRtsp();
        }

        videoView.setPlayerConfig(playerConfig.build());
        videoView.setVideoController(mchMediaController);

        playVideo();
    }

    private void playVideo() {
        // SHIYI gives only the URL to the controller and ignores resumePoint. Both HK types give
        // the controller the URL, resumePoint and 0. Any other type plays the URL on the view and
        // then seeks to resumePoint.
        switch (videoType) {
            case ChsVideoType.VIDEO_TYPE_SHIYI://有线视讯
                mchMediaController.setChsPlayUrl(videoUrl);
                break;
            case ChsVideoType.VIDEO_TYPE_HK://萤石云 萤石云录播
                mchMediaController.setHkUrl(videoUrl, resumePoint, 0);
                break;
            case ChsVideoType.VIDEO_TYPE_HK_R://萤石云回放
                mchMediaController.setHkUrl(videoUrl, resumePoint, 0);
                break;
            default:
                videoView.startPlayUrl(videoUrl);
                videoView.setSeek(resumePoint);
                break;
        }
    }

    /**
     * 获取当前的播放进度
     */
    public String getVideoDuration() {
        // Returns the current position, not the length. HK and HK_R read it from the controller,
        // VIDEO and DEFAULT read it from the view, and any other type, such as SHIYI, yields "0".
        long position = 0;
        if (videoType == ChsVideoType.VIDEO_TYPE_HK || videoType == ChsVideoType.VIDEO_TYPE_HK_R) {
            position = mchMediaController.getHkProgress();
        } else if (videoType == ChsVideoType.VIDEO_TYPE_VIDEO || videoType == ChsVideoType.VIDEO_TYPE_DEFAULT) {
            position = videoView.getCurrentPosition();
        }
        return String.valueOf(position);
    }


    public int getVideoType() {
        return videoType;
    }

    public void setVolume(boolean tag) {
        // videoView stays null until onCreateView runs; tag is passed straight to setMute.
        if (videoView != null) {
            videoView.setMute(tag);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d("onPause");
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("onResume");
        // onResume also follows the first onCreateView, just after init has started playback.
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.release();
    }

    public ChsVideoView getVideoView() {
        return videoView;
    }

    public ChsVideoController getMchMediaController() {
        return mchMediaController;
    }

    public BaseVideoView.OnCompletionListener getCompletionListener() {
        return mOnCompletionListener;
    }

    public void setCompletionListener(BaseVideoView.OnCompletionListener mOnCompletionListener) {
        this.mOnCompletionListener = mOnCompletionListener;
    }

    //播放器返回的时候调用，resumePoint传入自己需要的格式
    public interface OnVideoBackListener {
        /**
         * resumePoint is the String produced by getVideoDuration.
         */
        void videoBackListener(String resumePoint, int videoType);
    }

}
