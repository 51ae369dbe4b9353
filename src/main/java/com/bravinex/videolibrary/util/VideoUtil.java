/*
 * Static helpers used by the player code and its tests: lenient number parsing, walking a context
 * back to its activity, formatting milliseconds as a clock, reading one query parameter from an
 * address, and parsing a date string to milliseconds.
 */
package com.bravinex.videolibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 播放器工具类
 */
public class VideoUtil {

    /**
     * 字符串转数字，空或非数字时为0
     */
    public static int getInts(String text) {
        try {
            // " 42 " gives 42, while null, "" or "4.5" gives 0.
            return Integer.parseInt(text.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 从Context中获取Activity，没有时为null
     */
    public static Activity scanForActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // Unwraps until an activity is found, and the loop ends with null once it reaches a
            // context that is not a wrapper.
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 毫秒转为 HH:mm:ss
     */
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        // Hours are not wrapped: 3,725,000 ms gives 01:02:05 and 90,000,000 ms gives 25:00:00.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * 获取地址中某个参数的值，没有时为空字符串
     */
    public static String getDelay(String url, String key) {
        if (url == null) {
            return "";
        }
        // Without a '?' indexOf gives -1, so the whole string is searched. "a?ch=1&delay=20" with
        // key delay gives "20".
        String query = url.substring(url.indexOf('?') + 1);
        for (String param : query.split("&")) {
            if (param.startsWith(key + "=")) {
                return param.substring(key.length() + 1);
            }
        }
        return "";
    }

    /**
     * 按格式解析时间，返回毫秒；与SimpleDateFormat格式化时使用同一时区
     */
    public static long FromTimeStringToLong(String text, String pattern) {
        try {
            // Uses the default time zone and locale. Unparseable text gives 0, while a malformed
            // pattern throws IllegalArgumentException, which is not caught here.
            return new SimpleDateFormat(pattern).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
