/*
 * Shows VideoFragment full screen, using the launching intent's extras as its arguments. On back,
 * it returns the current position and videoType as the activity result.
 */
package com.bravinex.videolibrary.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bravinex.video.R;

/**
 * 横向全屏Activity
 */
public class VideoFullScreenActivity extends AppCompatActivity {
    private VideoFragment videoFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            videoFragment = new VideoFragment();
            // These two flags make the fragment skip autoRotate and hide the rotate-lock button;
            // all other extras pass through unchanged.
            bundle.putBoolean("isRotating", false);
            bundle.putBoolean("lockRotatingUi", true);
            videoFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.video_layout, videoFragment).commit();
        } else {
            Toast.makeText(this, "参数异常！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        if (videoFragment == null) {
            finish();
        } else {
            // Uses the same keys as VideoFragment's own back path, so both ways out give the
            // caller the same result.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("resumePoint", videoFragment.getVideoDuration());
            bundle.putInt("videoType", videoFragment.getVideoType());
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

    }


}
