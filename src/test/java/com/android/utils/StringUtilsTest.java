package com.android.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;

/**
 * checkTime's bands. Plain JUnit: Robolectric would only fake System.currentTimeMillis in the
 * packages it instruments (android., com.android.internal., ...), never in com.android.utils, so the
 * code reads the real clock; the inputs are built from that clock. The server's times have whole
 * seconds, so an input lies up to a second (plus the call's time) further back than asked: each
 * band's first second is tested exactly, its end one second early.
 */
public class StringUtilsTest {
    /**
     * Milliseconds in a second, a minute and an hour.
     */
    private static final long S = 1000, M = 60 * S, H = 60 * M;

    private static String ago(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - ms));
    }

    @Test
    public void checkTimeBands() {
        // a time ahead of the clock counts as just now
        assertEquals("刚刚", StringUtils.checkTime(ago(-H)));
        // 58 s, not 59: the input can land up to a second further back, past the minute.
        assertEquals("刚刚", StringUtils.checkTime(ago(58 * S)));
        assertEquals("1分钟前", StringUtils.checkTime(ago(M)));
        // H - 2 s stays inside the minutes band even after that second's drift.
        assertEquals("59分钟前", StringUtils.checkTime(ago(H - 2 * S)));
        assertEquals("1小时前", StringUtils.checkTime(ago(H)));
        assertEquals("23小时前", StringUtils.checkTime(ago(24 * H - 2 * S)));
        String dayAgo = ago(24 * H);
        // From 24 hours on, only the date is returned: the first ten characters, yyyy-MM-dd.
        assertEquals(dayAgo.substring(0, 10), StringUtils.checkTime(dayAgo));
        // what does not parse comes back as it is
        assertEquals("2013/05/06 10:20", StringUtils.checkTime("2013/05/06 10:20"));
    }
}
