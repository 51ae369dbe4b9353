/*
 * Sends debug, info and error messages to android.util.Log under one fixed tag, so all player
 * output can be filtered together.
 */
package com.bravinex.videolibrary.util;

import android.util.Log;

import androidx.annotation.Nullable;

/**
 * 运行日志调试工具类
 */
public class LogUtil {
    private static final String TAG = "ChsVideoPlayer";

    public static void d(@Nullable String msg) {
        Log.d(TAG, msg);
    }

    public static void i(@Nullable String msg) {
        Log.i(TAG, msg);
    }

    public static void e(@Nullable String msg) {
        Log.e(TAG, msg);
    }
}
