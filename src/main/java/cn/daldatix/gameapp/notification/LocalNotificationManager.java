/*
 * Schedules one local notification through AlarmManager, delivered as a broadcast to AlarmReceiver
 * that carries the title and content as extras. registerAlarmNotification first cancels every
 * alarm still pending under request codes 0 to 9, then schedules the new one under code 0. Before
 * scheduling, the fire time is pushed forward into the 10:00–22:00 window. Every step uses
 * AppActivityDelegate.sAppActivity as its context, so that activity must be set before any call.
 */
package cn.daldatix.gameapp.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.daldatix.gameapp.AppActivityDelegate;
import cn.daldatix.gameapp.utils.LogUtils;

import java.util.Calendar;

public class LocalNotificationManager {
	/**
	 * Upper bound, exclusive, of the request codes that uninstallAllNotifications checks for
	 * pending alarms.
	 */
	private static final int MAX_NOTIFICATIONS_SUPPORT = 10;

    /**
     * Earliest allowed alert hour; a fire time before it is delayed to this hour on the same day.
     */
    private static int ALERTTIMEMIN = 10;
    /**
     * Latest allowed alert hour; a fire time after this hour, including any minute past it, is
     * moved to ALERTTIMEMIN on the next day.
     */
    private static int ALERTTIMEMAX = 22;

	static LocalNotificationManager instance = null;

	public static LocalNotificationManager getInstance() {
        if( null == instance ){
            instance = new LocalNotificationManager();
        }
        return instance;

    }

    private void uninstallAllNotifications(){
        LogUtils.log("uninstallAllNotifications()");
        Activity context = AppActivityDelegate.sAppActivity;
        for( int i=0; i<MAX_NOTIFICATIONS_SUPPORT; i++ ){
            Intent intent = new Intent(context, AlarmReceiver.class);
            // With FLAG_NO_CREATE, getBroadcast returns null when no matching pending intent
            // exists, so only alarms that are actually pending get cancelled.
            PendingIntent sender = PendingIntent.getBroadcast(context, i,
                    intent, PendingIntent.FLAG_NO_CREATE);
            if( null != sender ){
                AlarmManager am = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                am.cancel(sender);
                LogUtils.log("uninstallAllNotifications() request code is " + i );
            }
        }
    }

    public void registerAlarmNotification(final LocalNotification notification) {
        uninstallAllNotifications();
        // Because the cancel step clears codes 0 to 9, only one alarm from this class is pending
        // at a time.
        sendAlarmNotification(notification, 0);
    }

    private static void sendAlarmNotification(final LocalNotification notification, int requestCode){

            Activity context = AppActivityDelegate.sAppActivity;

            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.SECOND, notification.getSecond());
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            LogUtils.log( "HOUR_OF_DAY: " + hour);
            // Example: 07:30 gives (10-7)*3600 - 30*60 = 9000 s, which moves the time to 10:00
            // with its seconds kept. This test and the next both use the original hour, so at most
            // one shift is applied.
            if( (hour %24) < ALERTTIMEMIN ){
                int seconddiff = (ALERTTIMEMIN - hour )*3600 - minute*60;
                cal.add(Calendar.SECOND, seconddiff );
            }

            // Example: 23:15 gives (24-23+10)*3600 - 15*60 = 38700 s, which lands on 10:00 the
            // next day. A time of exactly 22:00 stays unchanged.
            if( ((hour %24) > ALERTTIMEMAX) || ((hour %24) == ALERTTIMEMAX && minute > 0) ){
                int seconddiff = (24 - hour + ALERTTIMEMIN) * 3600 - minute * 60;
                cal.add(Calendar.SECOND, seconddiff);
            }

            // UPDATE NEW NOTIFICATION

            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("notificationTitle", notification.getTitle());
            intent.putExtra("notificationContent", notification.getContent());
            // FLAG_CANCEL_CURRENT replaces any existing pending intent with this code, so the new
            // title and content extras take effect.
            PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(context, requestCode,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the device when the
            // alarm fires.
            mgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                    pendingAlarmIntent);
    }


}
