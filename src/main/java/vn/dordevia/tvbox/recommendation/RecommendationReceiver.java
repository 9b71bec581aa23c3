/*
 * When the device finishes booting and recommendations can be shown, this receiver registers a
 * repeating alarm that starts RecommendationService. Any alarm already registered for the same
 * service PendingIntent is cancelled first, then a new one is set.
 */
package vn.dordevia.tvbox.recommendation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.browse.DeviceUtils2;

public class RecommendationReceiver extends BroadcastReceiver {
    // The same PendingIntent for scheduling and cancelling, so the cancel matches. The service
    // runs in the foreground, which an alarm may start from the background on Android 8 and later.
    private static PendingIntent serviceIntent(Context paramContext)
    {
        Intent localIntent = new Intent(paramContext, RecommendationService.class);
        int flags = Build.VERSION.SDK_INT >= 23
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        return Build.VERSION.SDK_INT >= 26
                ? PendingIntent.getForegroundService(paramContext, 0, localIntent, flags)
                : PendingIntent.getService(paramContext, 0, localIntent, flags);
    }

    private void cancelAlarm(Context paramContext)
    {
        PendingIntent localPendingIntent = serviceIntent(paramContext);
        AlarmManager alarmManager = (AlarmManager) paramContext.getSystemService("alarm");
        alarmManager.cancel(localPendingIntent);
    }

    private void scheduleAlarm(Context paramContext)
    {
        PendingIntent pendingIntent = serviceIntent(paramContext);

        AlarmManager alarmManager = (AlarmManager) paramContext.getSystemService("alarm");
        // The elapsed-realtime trigger at 5000 ms first fires about five seconds after boot, then
        // about hourly. Inexact repeats let the system batch the alarm, and the wakeup type wakes
        // the device.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 5000L, AlarmManager.INTERVAL_HOUR, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent paramIntent)
    {
        // Returns early for a missing intent or action, or when recommendations are not allowed,
        // so no alarm is set.
        if ((paramIntent == null) || (paramIntent.getAction() == null) || (!DeviceUtils2.canShowRecommendations(context))) {
            return;
        }
        // Only actions ending in BOOT_COMPLETED are handled; all others are ignored.
        if (paramIntent.getAction().endsWith("android.intent.action.BOOT_COMPLETED"))
        {
            cancelAlarm(context);
            scheduleAlarm(context);
        }
    }
}
