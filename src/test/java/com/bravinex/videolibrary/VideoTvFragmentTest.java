/*
 * Hosts a VideoTvFragment over a bare activity whose content is a single button, then drives its
 * controller with remote-control key events. startMax opens it full screen, and once it is playing
 * the given focus view holds focus. Centre shows the top bar, enter pauses, and right steps the
 * seek bar before the key up seeks.
 */
package com.bravinex.videolibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.bravinex.video.R;
import com.bravinex.videolibrary.ui.video.VideoTvFragment;
import com.bravinex.videolibrary.videoplayer.controller.ChsTvVideoController;
import com.bravinex.videolibrary.videoplayer.view.ChsVideoView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTvFragmentTest {

    @Test
    public void remoteKeysShowTogglePauseAndSeek() throws Exception {
        HttpServer server = TestMedia.serve(TestMedia.wav(20));
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            // Handed to setFocusView; the wait requires this button to be focused as well as the
            // view being in state 3.
            Button other = new Button(activity);
            activity.setContentView(other);
            VideoTvFragment fragment = new VideoTvFragment();
            Bundle arguments = new Bundle();
            arguments.putString("videoUrl", TestMedia.url(server, "/a.wav"));
            arguments.putInt("videoType", 3);
            arguments.putBoolean("startMax", true);
            fragment.setArguments(arguments);
            fragment.setFocusView(other);
            // commitNow runs the transaction synchronously, so the fragment's view and controller
            // can be read on the next lines.
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            ChsVideoView videoView = fragment.getVideoView();
            ChsTvVideoController controller = fragment.getMchMediaController();
            assertTrue(videoView.isFullScreen());
            assertTrue(TestMedia.runUntil(() -> videoView.getPlayStateChanged() == 3 && other.isFocused(), 8000));

            press(controller, KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.controller_layout_top).getVisibility());
            press(controller, KeyEvent.KEYCODE_ENTER);
            assertEquals(4, videoView.getPlayStateChanged());

            SeekBar seekBar = activity.findViewById(R.id.controller_seekBar);
            int progress = seekBar.getProgress();
            // Key down only moves the bar, here by 4 steps for one press; the seek happens on key
            // up.
            controller.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            assertEquals(progress + 4, seekBar.getProgress());
            controller.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
            // The bar is read as a percentage of the duration, divided first: a duration of 20000
            // with progress 10 would give 200 × 14 = 2800.
            assertEquals(videoView.getDuration() / 100 * (progress + 4), videoView.getCurrentPosition());
        } finally {
            server.stop(0);
        }
    }

    private static void press(ChsTvVideoController controller, int keyCode) {
        controller.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        controller.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
