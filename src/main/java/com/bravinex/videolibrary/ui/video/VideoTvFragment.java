/*
 * Plays a video in a fragment much like VideoFragment. onCreateView runs init, which reads the
 * arguments, attaches a ChsTvVideoController and a PlayerConfig, starts playback, may enter full
 * screen and, after a delay, gives focus to a view supplied by the host. It has no back handling
 * or rotation settings, and its start position comes from the startPos key. The view pauses in
 * onPause, starts in onResume and is released in onDestroy.
 */
package com.bravinex.videolibrary.ui.video;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bravinex.video.R;
import com.bravinex.videolibrary.util.ChsVideoType;
import com.bravinex.videolibrary.util.LogUtil;
import com.bravinex.videolibrary.util.VideoUtil;
import com.bravinex.videolibrary.videoplayer.controller.ChsTvVideoController;
import com.bravinex.videolibrary.videoplayer.player.PlayerConfig;
import com.bravinex.videolibrary.videoplayer.view.BaseVideoView;
import com.bravinex.videolibrary.videoplayer.view.ChsVideoView;

public class VideoTvFragment extends Fragment {
    private ChsVideoView videoView;
    private ChsTvVideoController mchMediaController;
    //是否自动播放
    private boolean automaticPlay;
    //当前播放的位置
    private int startPos;
    //初始状态是否为横屏播放
    private boolean startMax;
    //播放地址
    private String videoUrl;
    //播放标题
    private String videoTitle;
    //业务标签，区分场景
    private int videoType;
    //是否是RTSP地址直播
    private boolean RTSP;
    /**
     * Must be set through setFocusView before onCreateView, because init checks it only once.
     */
    private View focusView;
    private BaseVideoView.OnCompletionListener mOnCompletionListener;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        videoView = view.findViewById(R.id.videoView);
        init();
        return view;
    }


    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            RTSP = bundle.getBoolean("RTSP", false);
            videoUrl = bundle.getString("videoUrl");
            videoTitle = bundle.getString("videoTitle");
            videoType = bundle.getInt("videoType", ChsVideoType.VIDEO_TYPE_DEFAULT);
            // Keys differ from VideoFragment: the start position uses startPos, and startMax asks
            // for full screen as soon as playback starts.
            startMax = bundle.getBoolean("startMax", false);
            automaticPlay = bundle.getBoolean("automaticPlay", true);
            startPos = VideoUtil.getInts(bundle.getString("startPos", "0"));
        }

        videoView.setOnCompletionListener(new BaseVideoView.OnCompletionListener() {
            @Override
            public void onCompletion() {
                if (mOnCompletionListener != null) {
                    //播放结束是调用
                    mOnCompletionListener.onCompletion();
                }
            }
        });
        mchMediaController = new ChsTvVideoController(getActivity());
        mchMediaController.setTitle(videoTitle);
        mchMediaController.setVideoType(videoType);
        //设置播放器配置
        PlayerConfig.Builder playerConfig = new PlayerConfig.Builder();
        //循环播放
        if (automaticPlay) {
            playerConfig.setLooping();
        }
        if (RTSP) {
            //启用rtsp
            playerConfig.enableRtsp();
        }

        videoView.setPlayerConfig(playerConfig.build());
        videoView.setVideoController(mchMediaController);

        playVideo();
        if (focusView != null) {
            //300ms后设置该View可获取焦点，关闭弹框后可快速切换控制器
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    focusView.setFocusable(true);
                    focusView.requestFocus();
                }
            }, 300);
        }
        // Full screen is entered only after playVideo has started playback.
        if (startMax) {
            videoView.startFullScreen();
        }
    }

    private void playVideo() {
        // HK and HK_R share one branch. SHIYI ignores startPos, and every other type plays on the
        // view and then seeks.
        switch (videoType) {
            case ChsVideoType.VIDEO_TYPE_SHIYI://有线视讯
                mchMediaController.setChsPlayUrl(videoUrl);
                break;
            case ChsVideoType.VIDEO_TYPE_HK:
            case ChsVideoType.VIDEO_TYPE_HK_R://萤石云
                mchMediaController.setHkUrl(videoUrl, startPos, 0);
                break;
            default:
                videoView.startPlayUrl(videoUrl);
                videoView.setSeek(startPos);
                break;
        }
    }

    /**
     * Takes effect only if called before the view is created.
     */
    public void setFocusView(View focusView) {
        this.focusView = focusView;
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
        if (videoView != null) {
            videoView.start();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.release();
    }

    /**
     * Reports the startMax argument, not whether the view is in full screen right now.
     */
    public boolean isStartMax() {
        return startMax;
    }

    public ChsVideoView getVideoView() {
        return videoView;
    }

    public ChsTvVideoController getMchMediaController() {
        return mchMediaController;
    }

    public BaseVideoView.OnCompletionListener getCompletionListener() {
        return mOnCompletionListener;
    }

    /**
     * Read at completion time, so it can be set after init has run.
     */
    public void setCompletionListener(BaseVideoView.OnCompletionListener mOnCompletionListener) {
        this.mOnCompletionListener = mOnCompletionListener;
    }


}
