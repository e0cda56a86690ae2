/*
 * Checks the relative-time labels against the server clock at several offsets, from minutes up to
 * nine days, where the label falls back to the formatted date.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The relative-time labels that the message and notice lists show. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    private static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    @Test
    public void relativeTimeLabelStepsFromSecondsToDate() {
        long now = TimeUtils.getServerTimeMillis();
        // The extra five seconds checks that minutes round down: 30 minutes and 5 seconds still
        // reads 30.
        assertEquals("30分钟前", TimeUtils.getRelativeTimeLabel(now - 30 * MINUTE - 5000));
        // Fifty minutes already reads as one hour, so the hour label starts before a full hour has
        // passed.
        assertEquals("1小时前", TimeUtils.getRelativeTimeLabel(now - 50 * MINUTE));
        assertEquals("1天前", TimeUtils.getRelativeTimeLabel(now - DAY - HOUR));
        assertEquals("3天前", TimeUtils.getRelativeTimeLabel(now - 3 * DAY - HOUR));
        assertEquals(TimeUtils.formatDate(now - 9 * DAY), TimeUtils.getRelativeTimeLabel(now - 9 * DAY));
        assertEquals("今天", TimeUtils.getRelativeDayLabel(now - 5 * HOUR));
    }
}
