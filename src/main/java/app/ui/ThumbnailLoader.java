package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Loads images as bitmaps through Glide on an io thread and delivers them on the main thread.
 */
public class ThumbnailLoader {

    /** The image at its own size. */
    public static Flowable<Bitmap> load(Context context, String url) {
        return Flowable.fromCallable(() -> fetch(context, url, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The image, or the error drawable when it cannot be loaded (placeholder: none given or empty url). */
    public static Flowable<Bitmap> load(Context context, String url, int placeholder, int error) {
        Context app = context.getApplicationContext();
        return Flowable.fromCallable(() -> {
            if (url == null || url.isEmpty()) return BitmapFactory.decodeResource(app.getResources(), placeholder);
            try {
                return fetch(app, url, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            } catch (Exception e) {
                return BitmapFactory.decodeResource(app.getResources(), error);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** A blurred copy of a bitmap (a view's snapshot shown behind an overlay). */
    public static Flowable<Bitmap> load(Context context, Bitmap bitmap) {
        return Flowable.fromCallable(() -> blur(bitmap))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The image scaled to fit width x height. */
    public static Flowable<Bitmap> loadBitmap(Context context, String url, int width, int height) {
        return Flowable.fromCallable(() -> fetch(context, url, width, height))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Single<Bitmap> loadBitmap(Context context, String url) {
        return Single.fromCallable(() -> fetch(context, url, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** A url a launcher can fetch: protocol-relative urls get https. */
    public static String resolveImageUrl(String url) {
        if (url != null && url.startsWith("//")) return "https:" + url;
        return url;
    }

    private static Bitmap fetch(Context context, String url, int width, int height) throws Exception {
        return Glide.with(context.getApplicationContext()).asBitmap().load(url).submit(width, height).get();
    }

    private static Bitmap blur(Bitmap source) {
        int w = Math.max(1, source.getWidth() / 8), h = Math.max(1, source.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }
}
