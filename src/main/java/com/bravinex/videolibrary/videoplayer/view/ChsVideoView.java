/*
 * Adds nothing to BaseVideoView. Its three constructors pass straight through, so it can be
 * created in code or inflated from a layout, where the attribute-set constructor is used.
 */
package com.bravinex.videolibrary.videoplayer.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 片段和fragment_video使用的播放器View
 */
public class ChsVideoView extends BaseVideoView {
    public ChsVideoView(@NonNull Context context) {
        super(context);
    }

    public ChsVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChsVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
