/*
 * Tests small helpers: MD5 hex digests, StringUtils joining, null-aware equality, time-zone and
 * Beijing date and time strings, and LogUtils writing under its tag only while
 * ConfigInfo.androidLogEnable is true.
 */
package cn.daldatix.gameapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.daldatix.gameapp.ConfigInfo;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void md5IsLowerHexWithLeadingZeros() {
        // The second digest byte is 0x01, so hex that dropped a leading zero would print "1" there
        // and fail.
        assertEquals("9098b617171e5464c43a69093fed6963", SecretUtils.getMD5Str("abc"));
    }

    @Test
    public void stringUtilsJoinCompareAndFormat() {
        assertEquals("a,b,c", StringUtils.join(",", new String[] {"a", "b", "c"}));
        // A null array joins to the empty string.
        assertEquals("", StringUtils.join(",", null));
        assertTrue(StringUtils.equals(null, null));
        assertFalse(StringUtils.equals(null, "a"));
        assertFalse(StringUtils.equals("a", null));
        // The default zone is JVM-wide, so it is restored in finally for the tests that follow.
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
            // Whole hours with an explicit sign: "-3" here, "+8" for Shanghai.
            assertEquals("-3", StringUtils.getTimeZone());
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            assertEquals("+8", StringUtils.getTimeZone());
            // A far-off default zone shows the Beijing time ignores it; the check allows 5 seconds
            // of drift either way, including across midnight, where the gap is close to 24 hours.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-10"));
            LocalTime beijing = LocalTime.parse(StringUtils.getBeijingTime(), DateTimeFormatter.ofPattern("HHmmss"));
            long apart = Math.abs(Duration.between(beijing, LocalTime.now(ZoneOffset.ofHours(8))).getSeconds());
            assertTrue(apart < 5 || apart > 24 * 3600 - 5);
        } finally {
            TimeZone.setDefault(saved);
        }
        assertTrue(StringUtils.getBeijingDate().matches("\\d{6}"));
        assertTrue(StringUtils.getBeijingTime().matches("\\d{6}"));
    }

    @Test
    public void logsOnlyWhenEnabled() {
        ConfigInfo.androidLogEnable = false;
        LogUtils.log("hidden");
        LogUtils.w("hidden");
        // While disabled, neither log nor w writes under the tag.
        assertTrue(ShadowLog.getLogsForTag("LogUtils").isEmpty());
        ConfigInfo.androidLogEnable = true;
        LogUtils.log("shown");
        LogUtils.e("failed", new Exception("x"));
        // Once enabled, log and e each write one entry, and the first is "shown".
        assertEquals(2, ShadowLog.getLogsForTag("LogUtils").size());
        assertEquals("shown", ShadowLog.getLogsForTag("LogUtils").get(0).msg);
    }
}
