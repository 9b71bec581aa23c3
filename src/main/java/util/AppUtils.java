/*
 * Static helpers: capture a view into a bitmap, tell whether the device is a TV or its sound is
 * audible, hash a string to MD5 hex, draw a bounded random number, and open an app's store page.
 * openStoreFromUrl takes the id from a URL with extractId, then openMarket tries the market scheme
 * and falls back to the web link from buildPlayStoreUrl.
 */
package util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.browse.DeviceUtils2;
import platform.PlatformCheck;

public class AppUtils {
    /**
     * Returns the value of the first id= parameter up to the next ampersand, or an empty string
     * when there is none; for example a?id=abc&b=1 gives abc.
     */
    private static String extractId(String url) {
        Pattern p = Pattern.compile("id=([^&]+)");
        Matcher m = p.matcher(url);
        String id = "";
        if (m.find()) {
            id = m.group(1);
        }
        return id;
    }

    public static Bitmap captureView(View v) {

        v.setDrawingCacheEnabled(true);
        v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Without it the view will have a dimension of 0,0 and the bitmap will
        // be null
        if (v.getWidth() == 0 && v.getHeight() == 0) {
            // Runs only when both width and height are zero: UNSPECIFIED lets the view take its
            // preferred size, and layout applies that size from the origin.
            v.measure(View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));

            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.buildDrawingCache(true);
        }
        // The bitmap is copied before the cache is turned off, since disabling the cache frees the
        // cache bitmap.
        final Bitmap bm = Bitmap
                .createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);

        return bm;
    }

    private static String buildPlayStoreUrl(String app) {
        return "https://play.google.com/store/apps/details?id=" + app;
    }


    public static boolean isTelevision() {
        return PlatformCheck.isTvBox()
                || PlatformCheck.isAndroidTv()
                || PlatformCheck.isSmartTv();
    }

    @SuppressWarnings("deprecation")
    public static boolean isAudible(Context context) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // The first matching device rule wins: music stream volume if that flag is set, otherwise
        // always audible, otherwise only the normal ringer mode counts.
        if (DeviceUtils2.usesStreamVolume()) {
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0;
        } else if (DeviceUtils2.isAlwaysAudible()) {
            return true;
        } else {
            return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        }
    }

    public static String md5(final String s) {

        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            String str = new BigInteger(1, messageDigest).toString(16);
            // Now we need to zero pad it if you actually want the full 32 chars.
            while (str.length() < 32) {
                // BigInteger drops leading zeros, so a digest whose first byte is 0x0f yields 31
                // hex digits and gets one zero prepended.
                str = "0" + str;
            }
            return str;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static int randomInt(int min, int max) {
        Random rand = new Random();
        // Both bounds are inclusive: min 3 and max 5 give nextInt(3), so 0 to 2 plus 3, which is 3
        // to 5. max must be at least min, since nextInt needs a positive bound.
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }

    private static void openMarket(Context context, String app) {
        if (context == null)
            return;

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(buildPlayStoreUrl(app))));
        }
    }

    public static void openStoreFromUrl(Context context, String url) {
        final String app = extractId(url);
        openMarket(context, app);
    }
}
