/*
 * Nothing is asserted, and the run only prints. setup() takes the activity through create, start
 * and resume before any player time passes. TestMedia.run then steps the main and ExoPlayer
 * loopers in 10 ms slices. The result is read from the Robolectric shadow after back is pressed.
 */
package com.bravinex.videolibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bravinex.video.R;
import com.bravinex.videolibrary.ui.video.VideoFullScreenActivity;
import com.bravinex.videolibrary.videoplayer.view.ChsVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The caller's part, as README shows: starts VideoFullScreenActivity with the extras given as -D
 * properties (videoUrl, videoTitle, videoType, resumePoint), plays for -Dseconds of player time,
 * prints what the controller shows, then presses back and prints the result.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // videoUrl has no default, so the extra is null when the property is missing. A videoType
        // or seconds property that is set but not a decimal integer makes parseInt throw before
        // the activity starts.
        Intent intent = new Intent()
                .putExtra("videoUrl", System.getProperty("videoUrl"))
                .putExtra("videoTitle", System.getProperty("videoTitle", ""))
                .putExtra("videoType", Integer.parseInt(System.getProperty("videoType", "3")))
                .putExtra("resumePoint", System.getProperty("resumePoint", "0"));
        ActivityController<VideoFullScreenActivity> controller =
                Robolectric.buildActivity(VideoFullScreenActivity.class, intent).setup();
        VideoFullScreenActivity activity = controller.get();
        TestMedia.run(1000L * Integer.parseInt(System.getProperty("seconds", "5")));
        // The controller's progress timer ticks once a real second.
        Thread.sleep(1100);
        // Idling the main looper after the real sleep runs the tick that is now due, so the
        // printed current time is up to date.
        shadowOf(Looper.getMainLooper()).idle();

        ChsVideoView videoView = activity.findViewById(R.id.videoView);
        System.out.println("title: " + ((TextView) activity.findViewById(R.id.controller_title)).getText());
        System.out.println("time: " + ((TextView) activity.findViewById(R.id.controller_currentTime)).getText()
                + " / " + ((TextView) activity.findViewById(R.id.controller_endTime)).getText());
        // Play state uses MediaPlayerControl's codes, where 3 means playing.
        System.out.println("play state: " + videoView.getPlayStateChanged());

        activity.onBackPressed();
        // The result intent and code are the ones the activity set while handling back.
        Intent result = shadowOf(activity).getResultIntent();
        int resultCode = shadowOf(activity).getResultCode();
        System.out.println("result: " + (resultCode == Activity.RESULT_OK ? "RESULT_OK" : String.valueOf(resultCode))
                + " resumePoint: " + result.getStringExtra("resumePoint")
                + " videoType: " + result.getIntExtra("videoType", -1));
        // Runs the remaining lifecycle steps in order before the test ends.
        controller.pause().stop().destroy();
    }
}
