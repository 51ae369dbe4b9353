/*
 * Runs a VideoFragment against real playback of a generated WAV clip served over local HTTP under
 * Robolectric, advancing the clock until the expected play states arrive. The tests read state 1
 * before playback, 3 while playing, 4 after a pause, 5 on completion and -1 on error. They cover
 * the resume point and completion listener, the error layer and retry, back handling in and out of
 * full screen, accelerometer rotation and the lock, touch gestures, the clarity list, the volume
 * panel and an RTSP request.
 */
package com.bravinex.videolibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.bravinex.video.R;
import com.bravinex.videolibrary.bean.BitRateBean;
import com.bravinex.videolibrary.ui.VerticalSeekBar;
import com.bravinex.videolibrary.ui.video.VideoFragment;
import com.bravinex.videolibrary.videoplayer.listener.OnVideoViewStateChangeListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest extends VideoFragmentFixture {
    /**
     * The server reads this reference on its own threads, so a test can swap the body mid-test: a
     * shorter clip for completion, null to make loading fail, then a clip again for the retry.
     */
    private final AtomicReference<byte[]> media = new AtomicReference<>(TestMedia.wav(20));

    @Before
    public void serve() throws Exception {
        server = TestMedia.serve(media);
    }

    /**
     * Hosts a fragment on /a.wav with the given video type, and fails the test unless state 3
     * arrives within the 8000 limit.
     */
    private void startPlaying(int videoType) {
        start(VideoFragment.newInstance(TestMedia.url(server, "/a.wav"), "title", videoType));
        assertTrue(TestMedia.runUntil(() -> videoView.getPlayStateChanged() == 3, 8000));
    }

    @Test
    public void playsFromTheResumePointToTheEndAndCallsTheCompletionListener() {
        // A shorter clip than the default, so completion comes within the 10000 wait below.
        media.set(TestMedia.wav(3));
        // The fourth argument, "1500", is the resume point; playback must first report state 3 at
        // or past it.
        VideoFragment videoFragment = VideoFragment.newInstance(TestMedia.url(server, "/a.wav"), "title", 3, "1500");
        // Set before hosting, so the view is still in state 1 when the listener is attached and
        // the listener sees 2, 3 and 5 from their start.
        videoFragment.getArguments().putBoolean("automaticPlay", false);
        boolean[] completed = new boolean[1];
        videoFragment.setCompletionListener(() -> completed[0] = true);
        start(videoFragment);
        assertEquals(1, videoView.getPlayStateChanged());
        List<Integer> states = new ArrayList<>();
        long[] playingFrom = new long[1];
        videoView.setOnVideoViewStateChangeListener(new OnVideoViewStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playMode) {
            }

            @Override
            public void onPlayStateChanged(int playState) {
                // Each of 2, 3 and 5 is kept once, in first-seen order, so repeated callbacks
                // still yield exactly [2, 3, 5].
                if ((playState == 2 || playState == 3 || playState == 5) && !states.contains(playState)) {
                    states.add(playState);
                }
                // Sampled on every state 3 callback; the last sample must be at least 1500, the
                // resume point.
                if (playState == 3) {
                    playingFrom[0] = videoView.getCurrentPosition();
                }
            }
        });

        assertTrue(TestMedia.runUntil(() -> completed[0], 10000));
        assertEquals(Arrays.asList(2, 3, 5), states);
        assertTrue(playingFrom[0] >= 1500);
        assertEquals(View.VISIBLE, find(R.id.controller_layout_completed).getVisibility());
    }

    @Test
    public void errorShowsTheErrorLayerAndRetryPlays() {
        // With a null body, playback is expected to fail into state -1 and show the error layer.
        media.set(null);
        start(VideoFragment.newInstance(TestMedia.url(server, "/a.wav"), "title", 3));
        assertTrue(TestMedia.runUntil(() -> videoView.getPlayStateChanged() == -1, 10000));
        assertEquals(View.VISIBLE, find(R.id.controller_layout_error).getVisibility());

        // The clip is restored before the retry click, so the retried load gets media and reaches
        // state 3 with the error layer gone.
        media.set(TestMedia.wav(3));
        find(R.id.controller_btn_retry).performClick();
        assertTrue(TestMedia.runUntil(() -> videoView.getPlayStateChanged() == 3, 8000));
        assertEquals(View.GONE, find(R.id.controller_layout_error).getVisibility());
    }

    @Test
    public void lifecycleAndBackLeaveFullScreenBeforeTheListener() {
        // Resume point and video type as text; both stay null until the back listener fires.
        String[] back = new String[2];
        VideoFragment videoFragment = VideoFragment.newInstance(TestMedia.url(server, "/a.wav"), "title", 3);
        videoFragment.setVideoBackListener((resumePoint, videoType) -> {
            back[0] = resumePoint;
            back[1] = String.valueOf(videoType);
        });
        start(videoFragment);
        // Waiting past 500 gives the later check, a resume point above 500, something to measure.
        assertTrue(TestMedia.runUntil(() -> videoView.getCurrentPosition() > 500, 8000));
        // Pausing the host moves the view to state 4 at once, and resuming returns it to 3, with
        // no clock advance between.
        host.pause();
        assertEquals(4, videoView.getPlayStateChanged());
        host.resume();
        assertEquals(3, videoView.getPlayStateChanged());

        find(R.id.controller_btn_rotating).performClick();
        assertTrue(videoView.isFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.get().getRequestedOrientation());
        // In full screen, the first back only leaves full screen and restores portrait; the back
        // listener is not called yet.
        find(R.id.controller_btn_back).performClick();
        assertFalse(videoView.isFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.get().getRequestedOrientation());
        assertNull(back[0]);

        // Now out of full screen, back reaches the listener with the position as resume point and
        // type 3 as text.
        find(R.id.controller_btn_back).performClick();
        assertTrue(Long.parseLong(back[0]) > 500);
        assertEquals("3", back[1]);
    }

    @Test
    public void deviceRotationSwitchesFullScreenUnlessLocked() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added to the shadow manager before the fragment starts, so it
        // already exists when the fragment is created.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        boolean[] locked = new boolean[1];
        startPlaying(3);
        controller.setOnVideoLock(lock -> locked[0] = lock);

        // Gravity along x (device on its side) turns on full screen and landscape; gravity along y
        // (upright) turns it off.
        tilt(sensorManager, 9.8f, 0);
        assertTrue(videoView.isFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.get().getRequestedOrientation());
        tilt(sensorManager, 0, 9.8f);
        assertFalse(videoView.isFullScreen());

        View lock = find(R.id.controller_btn_lock);
        // Locking reports true to the lock listener and swaps in the lock_screen_n background;
        // while locked, a sideways tilt does not enter full screen, and a second click unlocks
        // with unlock_screen_n.
        lock.performClick();
        assertTrue(locked[0]);
        assertEquals(R.drawable.lock_screen_n, shadowOf(lock.getBackground()).getCreatedFromResId());
        tilt(sensorManager, 9.8f, 0);
        assertFalse(videoView.isFullScreen());
        lock.performClick();
        assertFalse(locked[0]);
        assertEquals(R.drawable.unlock_screen_n, shadowOf(lock.getBackground()).getCreatedFromResId());
    }

    /**
     * Sends one accelerometer reading of (x, y, 0) to the listeners registered on the shadow
     * manager.
     */
    private static void tilt(SensorManager sensorManager, float x, float y) {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{x, y, 0}).build());
    }

    @Test
    public void gesturesToggleControlsAndSetVolumeBrightnessAndPosition() {
        boolean[] doubleTapped = new boolean[1];
        startPlaying(3);
        controller.setOnVideoDoubleClick(() -> doubleTapped[0] = true);
        int w = controller.getWidth();
        int h = controller.getHeight();

        // A zero-length drag at the centre is a tap; after 400 of clock the top bar shows, and
        // 4100 more hide it again.
        TestMedia.drag(controller, w / 2f, h / 2f, 0, 0);
        TestMedia.run(400);
        assertEquals(View.VISIBLE, find(R.id.controller_layout_top).getVisibility());
        TestMedia.run(4100);
        assertEquals(View.GONE, find(R.id.controller_layout_top).getVisibility());
        TestMedia.drag(controller, w / 2f, h / 2f, 0, 0);
        TestMedia.run(200);
        TestMedia.drag(controller, w / 2f, h / 2f, 0, 0);
        assertTrue(doubleTapped[0]);

        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Dragging up half the height on the right sixth of the width raises the music volume.
        TestMedia.drag(controller, w * 5 / 6f, h * 3 / 4f, 0, -h / 2f);
        assertTrue(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);

        // The same drag on the left sixth raises window brightness above 0.5.
        TestMedia.drag(controller, w / 6f, h * 3 / 4f, 0, -h / 2f);
        assertTrue(host.get().getWindow().getAttributes().screenBrightness > 0.5f);

        // Paused at a known position, so that the drags do not race the playback clock.
        videoView.pause();
        videoView.seekTo(10000);
        // A rightward drag of a third of the width, starting from 10000, must move the position
        // past 10500.
        TestMedia.drag(controller, w / 3f, h / 2f, w / 3f, 0);
        assertTrue(videoView.getCurrentPosition() > 10500);
        // A swipe with a single scroll event stays where playback is.
        videoView.seekTo(5000);
        TestMedia.drag(controller, w / 3f, h / 2f, w / 10f, 0, 1, MotionEvent.ACTION_UP);
        assertEquals(5000, videoView.getCurrentPosition());
        // A drag that a parent takes over ends in a cancel, which ends the gesture too.
        TestMedia.drag(controller, w / 3f, h / 2f, w / 3f, 0, 10, MotionEvent.ACTION_CANCEL);
        // After the cancel, the sliding layer must be gone.
        assertEquals(View.GONE, find(R.id.controller_layout_sliding).getVisibility());
    }

    @Test
    public void horizontalDragIsRefusedForLive() {
        // Type 1: the same rightward drag that seeks for type 3 must leave the position unchanged.
        startPlaying(1);
        long position = videoView.getCurrentPosition();
        TestMedia.drag(controller, controller.getWidth() / 3f, controller.getHeight() / 2f, controller.getWidth() / 3f, 0);
        assertEquals(position, videoView.getCurrentPosition());
    }

    @Test
    public void clarityPickHighlightsRelabelsAndReports() {
        startPlaying(3);
        int[] picked = new int[2];
        controller.setOnVideoBrClickListener((position, delay) -> {
            picked[0] = position;
            picked[1] = delay;
        });
        // HD is the entry marked true, so the button shows its label and the listener is called at
        // once with its index, 1.
        controller.setClarityList(Arrays.asList(new BitRateBean("SD", false), new BitRateBean("HD", true), new BitRateBean("FHD", false)));
        TextView button = (TextView) find(R.id.controller_btn_bitrate);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("HD", button.getText().toString());
        assertEquals(1, picked[0]);

        button.performClick();
        ListView list = (ListView) find(R.id.controller_list);
        // Picking row 2 relabels the button to FHD, reports index 2 with delay 0 and hides the
        // bitrate layer; a row view rebuilt from the adapter then carries the clarity_s highlight.
        list.performItemClick(null, 2, 2);
        assertEquals("FHD", button.getText().toString());
        assertEquals(2, picked[0]);
        assertEquals(0, picked[1]);
        assertEquals(View.GONE, find(R.id.controller_layout_bitrate).getVisibility());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(R.drawable.clarity_s, shadowOf(row.findViewById(R.id.clarity_title).getBackground()).getCreatedFromResId());
    }

    @Test
    public void volumePanelSliderSetsTheDeviceVolume() {
        startPlaying(3);
        find(R.id.controller_btn_rotating).performClick();
        find(R.id.controller_btn_volume).performClick();
        assertEquals(View.VISIBLE, find(R.id.controller_layout_volume).getVisibility());
        TestMedia.run(50);
        VerticalSeekBar slider = (VerticalSeekBar) find(R.id.controller_seekBar_volume);
        // A press and release at y 0, the top of the vertical bar, must set the music stream to
        // its maximum.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 0, 0));
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void rtspAddressSendsAnRtspRequest() throws Exception {
        // Port 0 lets the system pick a free port; the socket is bound to loopback with a backlog
        // of 1 and is closed when the test ends.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            String[] request = new String[1];
            // Reads only the first request line; on any failure, request stays null and the wait
            // below times out.
            Thread accept = new Thread(() -> {
                try (Socket socket = listener.accept()) {
                    request[0] = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                } catch (Exception ignored) {
                    // the test fails on the missing request
                }
            });
            accept.start();
            VideoFragment videoFragment = VideoFragment.newInstance("rtsp://127.0.0.1:" + listener.getLocalPort() + "/live", "title", 1);
            // With the RTSP argument set on an rtsp address, the first line must be an OPTIONS
            // request for this host and port.
            videoFragment.getArguments().putBoolean("RTSP", true);
            start(videoFragment);
            assertTrue(TestMedia.runUntil(() -> request[0] != null, 5000));
            assertTrue(request[0], request[0].startsWith("OPTIONS rtsp://127.0.0.1:"));
        }
    }
}
