/*
 * A foreground service, started by the alarm, that fetches videos and republishes them as
 * recommendations. onCreate enters the foreground at once. Each onStartCommand disposes any
 * running load and starts a new one tagged with that start id. When a load ends, stopSelf(startId)
 * stops the service only if no later start has arrived. onDestroy disposes whatever load is still
 * running.
 */
package vn.dordevia.tvbox.recommendation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import io.reactivex.rxjava3.disposables.Disposable;

import app.api.MediaApi;

import java.util.List;

import app.browse.DeviceUtils2;

import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tv.R;

public class RecommendationService extends Service
{
    /**
     * The current load; each start replaces it after disposing the previous one.
     */
    private Disposable disposable;

    private String createChannel(String id, String name)
    {
        // Lowest importance, since this channel only carries the quiet foreground notification.
        NotificationChannel channel = new NotificationChannel(id, name,
                NotificationManager.IMPORTANCE_NONE);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE);
        service.createNotificationChannel(channel);
        return id;
    }

    private void disposeLoad()
    {
        if (disposable != null && !disposable.isDisposed())
        {
            disposable.dispose();
        }
    }

    private void loadVideos(int startId)
    {
        RecommendationService service = this;
        // Only a non-empty list reaches saveVideos. Errors are just printed, so a failed or empty
        // load leaves the earlier recommendations in place. When the load ends the service stops,
        // unless a later start has begun another load.
        disposable = MediaApi.getVideosByIds(null)
                .filter(list -> hasVideos(list))
                .doFinally(() -> service.stopSelf(startId))
                .subscribe(list -> service.saveVideos(list), Throwable::printStackTrace,
                        () -> doNothing());
    }

    private static boolean hasVideos(List list) throws Throwable {
        return list != null && list.size() > 0;
    }

    private void saveVideos(List<Video> videos) throws Throwable {
        // Walks backwards and stores each video's index as its videoOrdinal; the list's order
        // itself is unchanged. For three videos, positions 2, 1 and 0 get 2, 1 and 0.
        int n = videos.size() - 1;
        for (int i = n; i >= 0; i--)
        {
            Video video = videos.get(i);
            video.videoOrdinal = i;
        }
        // A new publisher per batch finds or creates the channel. clearAll removes the old cards
        // before publishNext adds the new ones, and publishNext empties the list as it goes.
        RecommendationPublisher recommendationPublisher = new RecommendationPublisher(this);
        recommendationPublisher.clearAll();
        recommendationPublisher.publishNext(videos);
    }

    private static void doNothing() throws Throwable {

    }

    /**
     * Runs the service in the foreground with a minimal notification while it loads.
     */
    private void startForegroundNotification()
    {
        // Below API 26 the channel id stays empty because the builder does not use channels there.
        String NOTIFICATION_CHANNEL_ID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NOTIFICATION_CHANNEL_ID = "vn.dordevia.tv";
            String channelName = "Dordevia Background Service";
            NOTIFICATION_CHANNEL_ID = createChannel(NOTIFICATION_CHANNEL_ID, channelName);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            notification = notificationBuilder
                    .setOngoing( true )
                    .setSmallIcon( R.mipmap.ic_channel_logo)
                    .setPriority( Notification.PRIORITY_MIN )
                    .setCategory(Notification.CATEGORY_SERVICE )
                    .build();
        }
        // The service enters the foreground under notification id 101 during onCreate. On Android
        // 8 and later the alarm starts it through getForegroundService.
        startForeground(101, notification);
    }

    @Override
    public IBinder onBind(Intent paramIntent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        startForegroundNotification();
    }

    @Override
    public void onDestroy()
    {
        disposeLoad();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
    {
        // When recommendations are not allowed, the service stops for this start id without
        // loading anything.
        if (DeviceUtils2.canShowRecommendations(this)) {
            disposeLoad();
            loadVideos(paramInt2);
        } else {
            stopSelf(paramInt2);
        }
        // 2 is START_NOT_STICKY, so a killed service is not restarted; the next alarm starts it
        // again.
        return 2;
    }
}
