/*
 * Robolectric tests that start VideoFragment against loopback HTTP servers serving a silent WAV,
 * and check what it requests and shows for types 2, 4 and 5. Each test waits, in up to 8 seconds
 * of stepped player time, for play state 3, which means playing. It then reads the end-time text,
 * the seek bar or the controller's progress. Seeks are driven by dropping the seek bar or by a
 * horizontal drag on the controller. TestMedia.REQUESTS records every path and query the servers
 * answered, so the expected addresses show how each seek becomes a new request.
 */
package com.bravinex.videolibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;


import com.bravinex.video.R;
import com.bravinex.videolibrary.ui.video.VideoFragment;
import com.bravinex.videolibrary.util.VideoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import stubs.CameraCloud;

/** Time-shift live (2), recorded playback (4) and address-fetched playback (5). */
@RunWith(RobolectricTestRunner.class)
public class LiveOfBackSeeTest extends VideoFragmentFixture {

    /**
     * Reads the text shown by the TextView with this id.
     */
    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /** Drops the seek bar at progress, as SeekBar calls its listener. */
    private void dropSeekBarAt(int progress) {
        // Calling the controller's listener methods around setProgress stands in for a finger
        // drag, so the controller sees tracking start and stop around the new progress.
        SeekBar seekBar = host.get().findViewById(R.id.controller_seekBar);
        controller.onStartTrackingTouch(seekBar);
        seekBar.setProgress(progress);
        controller.onStopTrackingTouch(seekBar);
    }

    @Test
    public void timeShiftRewritesTheDelayAndReloads() throws Exception {
        server = TestMedia.serve(TestMedia.wav(20));
        start(VideoFragment.newInstance(TestMedia.url(server, "/live2.wav?ch=1"), "title", 2));
        assertTrue(TestMedia.runUntil(() -> videoView.getPlayStateChanged() == 3, 8000));
        // The first load asks for the address with delay=20 appended, and the end time reads
        // 01:00:00.
        assertTrue(TestMedia.REQUESTS.contains("/live2.wav?ch=1&delay=20"));
        assertEquals("01:00:00", text(R.id.controller_endTime));

        // Progress 1000 gives delay=20 and 900 gives delay=380, so a tenth of the bar moves the
        // delay by 360 s, a tenth of the hour.
        dropSeekBarAt(900);
        assertTrue(TestMedia.runUntil(() -> TestMedia.REQUESTS.contains("/live2.wav?ch=1&delay=380")
                && videoView.getPlayStateChanged() == 3, 8000));
        dropSeekBarAt(1000);
        assertTrue(TestMedia.runUntil(() -> TestMedia.REQUESTS.contains("/live2.wav?ch=1&delay=20")
                && videoView.getPlayStateChanged() == 3, 8000));

        int w = controller.getWidth();
        // A rightward drag from a third of the width ends at the end of the range, so the sliding
        // text shows 01:00:00 of 01:00:00. The leftward drag that follows must ask for a delay
        // strictly between the two values seen above.
        TestMedia.drag(controller, w / 3f, controller.getHeight() / 2f, w / 3f, 0);
        assertEquals("01:00:00/01:00:00", text(R.id.controller_sliding_text));
        assertTrue(TestMedia.runUntil(() -> videoView.getPlayStateChanged() == 3, 8000));
        TestMedia.drag(controller, w * 2 / 3f, controller.getHeight() / 2f, -w / 3f, 0);
        assertTrue(TestMedia.runUntil(() -> TestMedia.REQUESTS.stream().anyMatch(request -> request.startsWith("/live2.wav")
                && VideoUtil.getInts(VideoUtil.getDelay(request, "delay")) > 20
                && VideoUtil.getInts(VideoUtil.getDelay(request, "delay")) < 380), 8000));
    }

    private void startRecorded() throws Exception {
        server = TestMedia.serve(TestMedia.wav(20));
        // Recorded playback of 60 seconds from 12:00:00. The expected end time of 00:01:00 matches
        // dur.
        start(VideoFragment.newInstance(TestMedia.url(server, "/rec4.wav?stime=20201013T120000Z&dur=60"), "title", 4));
        assertTrue(TestMedia.runUntil(() -> videoView.getPlayStateChanged() == 3, 8000));
    }

    @Test
    public void recordedPlaybackShowsDurAdvancesAndSeeksByAddress() throws Exception {
        startRecorded();
        assertEquals("00:01:00", text(R.id.controller_endTime));
        SeekBar seekBar = host.get().findViewById(R.id.controller_seekBar);
        assertEquals(1000, seekBar.getMax());
        assertTrue(TestMedia.runUntil(() -> seekBar.getProgress() > 10, 8000));
        // The fragment reports the controller's progress as its duration string.
        assertEquals(String.valueOf(controller.getHkProgress()), fragment.getVideoDuration());

        // Halfway through 60 s is 30 s, so the new request starts at 12:00:30 with 30 s left,
        // written without the trailing Z, and progress then counts from 30000 ms.
        dropSeekBarAt(500);
        assertTrue(TestMedia.runUntil(() -> TestMedia.REQUESTS.contains("/rec4.wav?stime=20201013T120030&dur=30")
                && videoView.getPlayStateChanged() == 3, 8000));
        assertTrue(controller.getHkProgress() >= 30000);
    }

    @Test
    public void getHkSTimePullsTheEndBackTenSecondsAndGivesTheRemainingDur() throws Exception {
        startRecorded();
        String url = "http://h/rec?stime=20201013T120000Z&dur=60";
        // 15000 ms moves stime by 15 s and leaves 45 s. 60000 ms would reach the end, so stime
        // stops 10 s before it, at 12:00:50 with dur 10.
        assertEquals("&stime=20201013T120015&dur=45", controller.getHkSTime(url, 15000));
        assertEquals("&stime=20201013T120050&dur=10", controller.getHkSTime(url, 60000));
    }

    @Test
    public void fetchedAddressPlaysFromTheResumePoint() throws Exception {
        server = CameraCloud.start(0, TestMedia.wav(20), "20201013T120000Z", "60");
        String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/address";
        // The resume point of 30000 ms is half the 60 s recording, so progress must start from
        // there.
        start(VideoFragment.newInstance(address, "title", 5, "30000"));
        assertTrue(TestMedia.runUntil(() -> videoView.getPlayStateChanged() == 3, 8000));
        assertEquals("00:01:00", text(R.id.controller_endTime));
        assertTrue(controller.getHkProgress() >= 30000);
    }

    @Test
    public void timeShiftPositionForANewProgrammeIsTakenFromItsOwnAddress() throws Exception {
        server = TestMedia.serve(TestMedia.wav(20));
        String playback = TestMedia.url(server, "/playback?stime=");
        // The address server's reply is held in an AtomicReference so the test can change it while
        // the server runs.
        AtomicReference<byte[]> answer = new AtomicReference<>((playback + "20201013T120000Z&dur=60").getBytes());
        HttpServer addresses = TestMedia.serve(answer);
        start(VideoFragment.newInstance(TestMedia.url(addresses, "/address?cam=1"), "title", 5));
        assertTrue(TestMedia.runUntil(() -> videoView.getPlayStateChanged() == 3, 8000));

        answer.set((playback + "20201014T080000Z&dur=3600").getBytes());
        // Switching to camera 2 at progress 500 of 1000 on a 3600 s programme asks the address
        // with stime 08:30:00 and dur 1800, half the hour in each. The reply used is the updated
        // one.
        controller.setHkUrl(TestMedia.url(addresses, "/address?cam=2"), 0, 500);
        assertTrue(TestMedia.runUntil(() -> TestMedia.REQUESTS.contains("/address?cam=2&stime=20201014T083000&dur=1800")
                && videoView.getPlayStateChanged() == 3, 8000));
        assertEquals("01:00:00", text(R.id.controller_endTime));

        // 750 of 1000 of an hour is 2700 s, so the duration becomes 2700000 ms and the playback
        // address starts at 08:45:00 with 900 s left.
        dropSeekBarAt(750);
        assertEquals("2700000", fragment.getVideoDuration());
        assertTrue(TestMedia.runUntil(() -> TestMedia.REQUESTS.contains("/playback?stime=20201014T084500&dur=900"), 8000));
        addresses.stop(0);
    }

    @Test
    public void fetchFailureShowsTheErrorLayer() throws Exception {
        server = TestMedia.serve(new byte[0]);
        int closedPort;
        // Binding port 0 and closing the socket at once gives a port with nothing listening, so
        // the address fetch fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        start(VideoFragment.newInstance("http://127.0.0.1:" + closedPort + "/address", "title", 5));
        View error = find(R.id.controller_layout_error);
        assertTrue(TestMedia.runUntil(() -> error.getVisibility() == View.VISIBLE, 8000));
    }
}
