/*
 * Plain JUnit checks, with no Android runner, of VideoUtil's number parsing, query parameter
 * lookup, duration formatting and time-of-day parsing.
 */
package com.bravinex.videolibrary;

import static org.junit.Assert.assertEquals;

import com.bravinex.videolibrary.util.VideoUtil;

import org.junit.Test;

import java.text.SimpleDateFormat;

public class VideoUtilTest {

    @Test
    public void getIntsGivesZeroForEmptyOrTextAndTheNumberOtherwise() {
        assertEquals(0, VideoUtil.getInts(""));
        assertEquals(0, VideoUtil.getInts("abc"));
        assertEquals(1500, VideoUtil.getInts("1500"));
    }

    @Test
    public void getDelayReadsOneQueryParameterAndIsEmptyWithoutIt() {
        String url = "http://h/live?stime=20201013T120000Z&dur=3600&delay=20";
        assertEquals("3600", VideoUtil.getDelay(url, "dur"));
        assertEquals("20", VideoUtil.getDelay(url, "delay"));
        // An absent parameter gives the empty string, not null.
        assertEquals("", VideoUtil.getDelay(url, "rate"));
    }

    @Test
    public void formatTimeGivesHoursMinutesSeconds() {
        assertEquals("00:00:00", VideoUtil.formatTime(0));
        assertEquals("01:00:00", VideoUtil.formatTime(60 * 60 * 1000));
        // 65999 ms is 65.999 s, shown as 00:01:05: leftover milliseconds are dropped, not rounded.
        assertEquals("00:01:05", VideoUtil.formatTime(65_999));
    }

    @Test
    public void fromTimeStringToLongFormatsBackToTheSameText() {
        // Checked by formatting back with a default-zone formatter rather than against a fixed
        // number; adding 600000 ms moves 120000 to 121000.
        long time = VideoUtil.FromTimeStringToLong("120000", "HHmmss");
        assertEquals("120000", new SimpleDateFormat("HHmmss").format(time));
        assertEquals("121000", new SimpleDateFormat("HHmmss").format(time + 600_000));
    }
}
