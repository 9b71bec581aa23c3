package app.browse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Base of the app's activities: the UI language from LocaleHelper, one CompositeDisposable for
 * the activity's Rx work (disposed in onDestroy), runtime permission requests with their
 * callbacks, and the resume/pause hooks of the player screens.
 */
public abstract class BaseActivity extends FragmentActivity {

    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapContext(base, LocaleHelper.DEFAULT_LANGUAGE));
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeFragment();
    }

    @Override
    protected void onPause() {
        onPauseFragment();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    /** Runs when the activity comes to the front (player screens show their controls). */
    protected void onResumeFragment() {
    }

    /** Runs when the activity leaves the front (player screens hide their controls). */
    protected void onPauseFragment() {
    }

    public CompositeDisposable getDisposables() {
        if (disposables.isDisposed()) disposables = new CompositeDisposable();
        return disposables;
    }

    public void addDisposable(Disposable disposable) {
        if (disposable != null) getDisposables().add(disposable);
    }

    public void addSubscription(Disposable disposable) { addDisposable(disposable); }

    public CompositeDisposable getCompositeDisposable() { return getDisposables(); }

    public CompositeDisposable getSubscriptions() { return getDisposables(); }

    /** Disposes one disposable and drops it from the composite. */
    public void disposeSafely(Disposable disposable) {
        if (disposable != null) {
            if (!disposable.isDisposed()) disposable.dispose();
            disposables.delete(disposable);
        }
    }

    public void dispose(Disposable disposable) { disposeSafely(disposable); }

    public void removeSubscription(Disposable disposable) { disposeSafely(disposable); }

    public void disposeAndClear(Disposable disposable) { disposeSafely(disposable); }

    public void clearSubscriptions() { disposables.clear(); }

    /** Disposes everything the activity still holds. */
    public void releaseResources() {
        disposables.dispose();
    }

    public void showMessage(String message) {
        AppUtils.showToast(this, message);
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for a permission; the answer comes back through the onPermission* callbacks. */
    public void requestPermission(String permission, int requestCode) {
        if (hasPermission(permission)) {
            onPermissionGranted(permission, requestCode);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission, requestCode);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                onPermissionRationale(permission, requestCode);
            } else {
                onPermissionDeniedPrompt(permission, requestCode);
            }
        }
    }

    /** Refused once: the user may be asked again. */
    protected void onPermissionRationale(String permission, int requestCode) {
    }

    /** Refused for good: only the app's settings page can grant it now. */
    protected void onPermissionDeniedPrompt(String permission, int requestCode) {
    }

    protected void onPermissionGranted(String permission, int requestCode) {
    }

    public void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
