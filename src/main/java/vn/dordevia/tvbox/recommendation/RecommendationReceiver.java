package vn.dordevia.tvbox.recommendation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.browse.DeviceUtils2;

/**
 * Reschedules the hourly recommendation refresh after boot, and only on devices that can show
 * recommendations.
 */
public class RecommendationReceiver extends BroadcastReceiver {
    private void cancelAlarm(Context paramContext)
    {
        Intent localIntent = new Intent(paramContext, RecommendationService.class);
        int flags = Build.VERSION.SDK_INT >= 23
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent localPendingIntent = PendingIntent.getBroadcast(paramContext, 0, localIntent, flags);
        AlarmManager alarmManager = (AlarmManager) paramContext.getSystemService("alarm");
        alarmManager.cancel(localPendingIntent);
    }

    private void scheduleAlarm(Context paramContext)
    {
        Intent localIntent = new Intent(paramContext, RecommendationService.class);
        PendingIntent pendingIntent = PendingIntent.getService(paramContext, 0, localIntent, 0);

        AlarmManager alarmManager = (AlarmManager) paramContext.getSystemService("alarm");
        // The first trigger is elapsed realtime 5000 ms, which is five seconds after boot rather
        // than five seconds from now. Inexact repeats let the system batch alarms, and the WAKEUP
        // type wakes the device.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 5000L, AlarmManager.INTERVAL_HOUR, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent paramIntent)
    {
        if ((paramIntent == null) || (paramIntent.getAction() == null) || (!DeviceUtils2.canShowRecommendations(context))) {
            return;
        }
        // endsWith matches the boot action even when something precedes it. Cancel runs before
        // schedule so a matching earlier alarm is dropped first.
        if (paramIntent.getAction().endsWith("android.intent.action.BOOT_COMPLETED"))
        {
            cancelAlarm(context);
            scheduleAlarm(context);
        }
    }
}
