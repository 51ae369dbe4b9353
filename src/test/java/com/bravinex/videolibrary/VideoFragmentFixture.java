/*
 * Holds the hosted VideoFragment, its video view and controller, and the HTTP server that media is
 * played from, for subclass tests to share. A subclass assigns server before start is called, and
 * start hosts the fragment and caches its view and controller.
 */
package com.bravinex.videolibrary;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bravinex.videolibrary.ui.video.VideoFragment;
import com.bravinex.videolibrary.videoplayer.controller.ChsVideoController;
import com.bravinex.videolibrary.videoplayer.view.ChsVideoView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;

/** A VideoFragment hosted as TestMedia.host does, and the server it plays from; both end after each test. */
public abstract class VideoFragmentFixture {
    protected HttpServer server;
    protected ActivityController<FragmentActivity> host;
    protected VideoFragment fragment;
    protected ChsVideoView videoView;
    protected ChsVideoController controller;

    @After
    public void stop() {
        // host stays null when a test never called start, so then only the server is stopped.
        if (host != null) {
            host.pause().stop().destroy();
        }
        server.stop(0);
    }

    protected void start(VideoFragment videoFragment) {
        fragment = videoFragment;
        host = TestMedia.host(fragment);
        videoView = fragment.getVideoView();
        controller = fragment.getMchMediaController();
    }

    protected View find(int id) {
        return host.get().findViewById(id);
    }
}
