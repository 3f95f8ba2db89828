/*
 * Checks registerLocalPushNotification. One alarm is scheduled after the named interval, a second
 * registration replaces the first, and a fire time before ten in the morning moves to ten. Firing
 * the alarm posts a notification with the given title and text that opens AppActivity. Because the
 * move to ten depends on the local hour, each test first sets the default time zone so the
 * expected fire instant falls at a chosen hour. restoreZone puts the original zone back after each
 * test.
 */
package cn.daldatix.gameapp.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import cn.daldatix.abysshuntercn.AppActivity;
import cn.daldatix.abysshuntercn.AppTestBase;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

public class LocalNotificationTest extends AppTestBase {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Picks a time zone where, seconds from now, it is the given hour; answers that instant. */
    private static long zoneWithHourIn(int seconds, int hour) {
        long at = System.currentTimeMillis() + seconds * 1000L;
        // at / 3600000 % 24 is the UTC hour of that instant, and the offset is the hour difference
        // folded into −12..11. For example, UTC hour 20 and wanted hour 14 give (14 − 20) % 24 =
        // −6, then (−6 + 36) % 24 − 12 = −6, so GMT−06:00 reads 14 at that instant.
        int offset = ((hour - (int) (at / 3600000 % 24)) % 24 + 36) % 24 - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        return at;
    }

    private String register(String interval) {
        return call("registerLocalPushNotification",
                "{\"intervalTime\":\"" + interval + "\",\"title\":\"Energy full\",\"text\":\"Come back\"}");
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void hourAlarmFiresNotificationThatOpensTheApp() {
        long at = zoneWithHourIn(3600, 14);
        assertEquals("", register("hour"));
        List<ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(1, set.size());
        // A five-second tolerance covers the time between this test's clock read and the
        // manager's. An alarm at 14:00 is already past ten, so it is not moved.
        assertEquals(at, set.get(0).getTriggerAtMs(), 5000);

        alarms().fireAlarm(set.get(0));
        idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Energy full", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(AppActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void secondRegistrationReplacesTheFirst() {
        long at = zoneWithHourIn(7 * 24 * 3600, 14);
        register("hour");
        register("week");
        List<ScheduledAlarm> set = alarms().getScheduledAlarms();
        // Only one alarm remains after the week registration, and it is due a week out at 14:00.
        assertEquals(1, set.size());
        assertEquals(at, set.get(0).getTriggerAtMs(), 5000);
    }

    @Test
    public void alarmBeforeTenMovesToTen() {
        long at = zoneWithHourIn(3600, 3);
        register("hour");
        Calendar fire = Calendar.getInstance();
        fire.setTimeInMillis(alarms().getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(10, fire.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, fire.get(Calendar.MINUTE));
        // An alarm due around 3:00 moves to 10:00 the same day, so it lands less than seven hours
        // later, plus five seconds of slack.
        assertTrue(fire.getTimeInMillis() - at < 7 * 3600 * 1000 + 5000);
    }

    @Test
    public void jsonWithoutTitleLogsAndSetsNothing() {
        call("registerLocalPushNotification", "{\"intervalTime\":\"day\",\"text\":\"Come back\"}");
        // Without a title the JSON read throws. The error is logged with its JSONException under
        // LogUtils, and no alarm is set.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("LogUtils").stream()
                .anyMatch(log -> log.type == Log.ERROR && log.throwable instanceof JSONException));
    }
}
