/*
 * Checks VideoFullScreenActivity on its own. With url, title and type extras it plays a served
 * clip, and on back it finishes with RESULT_OK and a result holding a positive resume point and
 * the same type. With no extras it is already finishing right after setup.
 */
package com.bravinex.videolibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bravinex.video.R;
import com.bravinex.videolibrary.ui.video.VideoFullScreenActivity;
import com.bravinex.videolibrary.util.VideoUtil;
import com.bravinex.videolibrary.videoplayer.view.ChsVideoView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoFullScreenActivityTest {

    @Test
    public void playsTheExtrasAndReturnsTheResumePointOnBack() throws Exception {
        HttpServer server = TestMedia.serve(TestMedia.wav(5));
        // The server is stopped in finally, so a failed assertion does not leave it running.
        try {
            Intent intent = new Intent()
                    .putExtra("videoUrl", TestMedia.url(server, "/a.wav"))
                    .putExtra("videoTitle", "Title")
                    .putExtra("videoType", 3);
            ActivityController<VideoFullScreenActivity> controller =
                    Robolectric.buildActivity(VideoFullScreenActivity.class, intent).setup();
            VideoFullScreenActivity activity = controller.get();
            ChsVideoView videoView = activity.findViewById(R.id.videoView);
            // Waiting past 1000 ensures that the resume point read on back is above 0.
            assertTrue(TestMedia.runUntil(() -> videoView.getPlayStateChanged() == 3 && videoView.getCurrentPosition() > 1000, 8000));

            activity.onBackPressed();

            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Intent result = shadowOf(activity).getResultIntent();
            // resumePoint comes back as text; getInts turns empty or non-numeric text into 0, so
            // this fails if it is empty or unparsable.
            assertTrue(VideoUtil.getInts(result.getStringExtra("resumePoint")) > 0);
            assertEquals(3, result.getIntExtra("videoType", 0));
            // Torn down here because this class has no fixture to do it.
            controller.pause().stop().destroy();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void finishesWithoutExtras() {
        VideoFullScreenActivity activity = Robolectric.buildActivity(VideoFullScreenActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
