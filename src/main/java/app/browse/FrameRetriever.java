/*
 * Extracts still frames from a media URL with either the platform MediaMetadataRetriever or
 * FFmpegMediaMetadataRetriever, picked by DeviceUtils2.useNativeRetriever on every call. load
 * stores the context and, for a non-empty URL, subscribes to a Single that creates or reuses the
 * chosen retriever and sets its data source. getFrameAt and release then act on whichever
 * retriever the same check picks, so load has to run first. cancel disposes the pending
 * subscription.
 */
package app.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

import wseemann.media.FFmpegMediaMetadataRetriever;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

public class FrameRetriever {
    private MediaMetadataRetriever platformRetriever;
    private FFmpegMediaMetadataRetriever ffmpegRetriever;
    private Disposable pendingFrame;
    private Context context;

    /**
     * Keeps one instance of each kind and only replaces its data source on later loads. A
     * setDataSource failure propagates to the Single's error handler in load.
     */
    private Object createRetriever(Context context, String path) throws Exception {
        if (DeviceUtils2.useNativeRetriever(context)) {
            if (platformRetriever == null) {
                platformRetriever = new MediaMetadataRetriever();
            }
            platformRetriever.setDataSource(path, new HashMap<>());
            return platformRetriever;
        }

        if (ffmpegRetriever == null) {
            ffmpegRetriever = new FFmpegMediaMetadataRetriever();
        }
        ffmpegRetriever.setDataSource(path);
        return ffmpegRetriever;
    }

    private static void consume(Object retriever) throws Throwable {
    }

    public void cancel() {
        if (pendingFrame != null && !pendingFrame.isDisposed()) {
            pendingFrame.dispose();
        }
    }

    /**
     * OPTION_PREVIOUS_SYNC picks the sync frame at or before timeUs. Returns null when the chosen
     * retriever was never created or when reading fails. An OutOfMemoryError is printed and falls
     * through to the final return null.
     */
    public Bitmap getFrameAt(long timeUs, int width, int height) {
        Bitmap bitmap;
        try {

            if (DeviceUtils2.useNativeRetriever(context)) {
                if (platformRetriever != null) {
                    if (DeviceUtils2.supportsScaledFrame()) {
                        // width and height are used only on this path; the other two paths return
                        // the frame at its own size.
                        bitmap = platformRetriever.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC, width, height);

                    } else {
                        bitmap = platformRetriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                    }
                }
                else    return null;
            } else {
                if (ffmpegRetriever != null) {
                    bitmap = ffmpegRetriever.getFrameAtTime(timeUs, FFmpegMediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                }
                else    return null;
            }

            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public void release() {
        try {

            // Only the retriever the current check selects is released and nulled; the other kind
            // is left as it is.
            if (DeviceUtils2.useNativeRetriever(context)) {
                if (platformRetriever != null) {
                    platformRetriever.release();
                }
                platformRetriever = null;
            } else {
                if (ffmpegRetriever != null) {
                    ffmpegRetriever.release();
                }
                ffmpegRetriever = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void load(Context context, String playUrl) {
        this.context = context;

        try {
            // A null or empty URL creates nothing and leaves pendingFrame as it was.
            if (playUrl != null && playUrl.length() != 0) {
                /// Prepare the retriever off the calling thread.
                pendingFrame = Single.fromCallable(() -> createRetriever(context, playUrl))
                        .subscribe(retriever -> consume(retriever), Throwable::printStackTrace);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
