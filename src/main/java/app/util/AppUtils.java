/*
 * Static helpers for compact number formatting, device and network checks, reading the advertising
 * id as an RxJava Flowable, releasing image bitmaps, showing top-centered toasts and finishing
 * activities. The helpers share no state. Several cast their Context to Activity, so callers must
 * pass an Activity to those.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import io.reactivex.rxjava3.core.Flowable;
import org.reactivestreams.Publisher;

public class AppUtils {
    /**
     * Divides by 1000 on each recursion and moves one suffix along. Example: 1500 becomes 1.5 at
     * index 1, which is under 10, so the result is "1.5K". 25300 becomes 25.3, which truncates to
     * "25K". 999 stays "999". Negative values are never scaled. Values of 1e15 or more run past
     * the five suffixes and throw ArrayIndexOutOfBoundsException.
     */
    private static String formatCount(double count, int idx) {
        String[] SUFFIXES = {"", "K", "M", "B", "T"};
        if (count < 1000) {
            if (count < 10) {
                // ENGLISH symbols keep the decimal separator a dot whatever the device locale is.
                DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
                DecimalFormat formatter = new DecimalFormat("0.#", symbols);
                String newCount = formatter.format(count);
                return String.format("%s%s", newCount, SUFFIXES[idx]);
            } else return (int) count + SUFFIXES[idx];
        }

        return formatCount(count / 1000, idx + 1);
    }

    public static String formatNumber(double count) {
        return formatCount(count, 0);
    }

    // Emits the advertising id, or completes empty when it cannot be read.
    public static Flowable<String> observeAdId(Context context) {
        // The seed string only makes the lookup run inside flatMap at subscription time. The
        // advertising id call blocks, so subscribers should subscribe off the main thread.
        return Flowable.just("").flatMap(request -> fetchAdId(context, request));
    }

    /**
     * Compares the canonical class name, ignoring case, with each task's base activity class name.
     * A NullPointerException inside the lookup is caught and printed, and the method returns
     * false.
     */
    public static Boolean isTaskRunning(Activity activity, Class className) throws NullPointerException {
        try {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningTaskInfo> taskList = am.getRunningTasks(Integer.MAX_VALUE);
            for (RunningTaskInfo task : taskList) {
                if (className.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                    return true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only on API levels 21 and 22.
     */
    private static boolean isLollipopDevice() {
        final int sdkVersion = Build.VERSION.SDK_INT;
        return sdkVersion == Build.VERSION_CODES.LOLLIPOP || sdkVersion == Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isNetworkConnected(Context context) {
        final ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // False when there is no active network at all, not only when it is disconnected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Works out the physical diagonal from pixels divided by dpi on each axis. Example: 1080x1920
     * at 420 dpi gives about 2.57 by 4.57 inches, a diagonal near 5.24, so the device counts as a
     * phone. Below 6.5 inches means phone; a null activity gives false.
     */
    public static boolean isPhoneDevice2(Activity activity) {
        boolean isPhone = false;
        final DisplayMetrics metrics = new DisplayMetrics();
        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float hInches = metrics.heightPixels / metrics.ydpi;
            float wInches = metrics.widthPixels / metrics.xdpi;

            double diagonalInches = Math.sqrt(wInches * wInches + hInches * hInches);

            Log.w("", "isPhoneDevice() : diagonalInches = " + diagonalInches);
            if (diagonalInches < 6.5) {
                isPhone = true;
            }
        }
        return isPhone;
    }

    /** Whether the Play Store app is installed, so an update can open it. */
    public static boolean isPlayStoreInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPlayServicesAvailable(Context context) {
        // True only when the availability check returns 0.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
    }

    /**
     * The seed string is ignored. Only GooglePlayServicesNotAvailableException and IOException become an empty result; other errors
     * propagate.
     */
    private static Publisher<String> fetchAdId(Context context, String request) throws Throwable {
        try {
            // The id lookup blocks the calling thread until Play services answers.
            return Flowable.just(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
        } catch (GooglePlayServicesNotAvailableException | IOException e) {
            e.printStackTrace();
            return Flowable.empty();
        }
    }

    /**
     * A null image or drawable does nothing. After recycling, the background and image are cleared
     * so the view does not draw the recycled bitmap. IllegalStateException is caught and printed.
     */
    public static void recycleImage(ImageView image) {
        try {
            // Only drawables of type RoundedBitmapDrawable are recycled; any other drawable stays in place.
            if (image != null && image.getDrawable() != null)
                if (image.getDrawable() instanceof RoundedBitmapDrawable) {
                    RoundedBitmapDrawable roundedBitmapDrawable = (RoundedBitmapDrawable) image.getDrawable();
                    if (roundedBitmapDrawable != null && roundedBitmapDrawable.getBitmap() != null)
                        if (!roundedBitmapDrawable.getBitmap().isRecycled())
                            roundedBitmapDrawable.getBitmap().recycle();
                    image.setBackground(null);
                    image.setImageBitmap(null);
                }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true after showing the toast when offline, and false when connected. With
     * shouldFinish true, context must be an Activity or the cast throws.
     */
    public static boolean showNoNetwork(Context context, boolean shouldFinish) {
        if (!isNetworkConnected(context)) {
            final Toast toast = Toast.makeText(context,
                    context.getString(StringResIds.noNetworkMessage), Toast.LENGTH_SHORT);

            // All three toasts here use this top-centered placement, 75 pixels below the top edge.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 75);
            toast.show();

            if (shouldFinish)
                ((Activity) context).finish();
            return true;
        }
        return false;
    }

    public static void showLollipopErrorAndExit(Context context) {
        // Only on API 21 or 22 with a non-null context, which must be an Activity. finish is
        // skipped if the activity is already finishing.
        if (isLollipopDevice() && context != null) {
            Toast toast = Toast.makeText(context,
                    context.getString(StringResIds.lollipopErrorMessage), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 75);
            toast.show();
            final Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 75);
        toast.show();
    }

    public static float roundToTwoDecimals(float value) {
        // "#.##" rounds half-even to at most two places. For example, 3.14159 formats as "3.14",
        // which parseFloat turns back into 3.14f. ENGLISH symbols keep the text parseable.
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        return Float.parseFloat(df.format(value));
    }
}
