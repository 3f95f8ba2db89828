/*
 * On each broadcast, builds a notification from the intent's title and content extras with the
 * app's icon and posts it. Tapping it opens the app's launch activity and dismisses the
 * notification.
 */
package cn.daldatix.gameapp.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Shows the alarm's notification; tapping it opens the app's launcher activity. */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The launch intent of this app's own package becomes the tap target.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(intent.getStringExtra("notificationTitle"))
                .setContentText(intent.getStringExtra("notificationContent"))
                .setContentIntent(PendingIntent.getActivity(context, 0, open, 0))
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 means each new alarm replaces the notification shown before instead of
        // adding another.
        manager.notify(0, notification);
    }
}
