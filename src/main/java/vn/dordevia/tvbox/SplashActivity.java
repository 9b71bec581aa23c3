/*
 * Shows the splash image and decides whether to continue to the home launcher. On a launch where
 * the user flag is unset, the device is not mobile and the platform is supported, it shows a
 * confirm dialog and sets the flag. Otherwise a runnable waits two seconds, then leaves on
 * restricted devices or runs the device check. The check leaves on phones; otherwise it clears the
 * first-run flag, launches home and finishes.
 */
package vn.dordevia.tvbox;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import app.browse.BaseActivity;
import app.browse.DeviceUtils2;

import app.dialog.VipDialogs;


import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import launcher.HomeLauncher;

import platform.PlatformCheck;

import util.AppUtils;
import util.PrefUtil;

import vn.dordevia.tv.R;

public final class SplashActivity extends BaseActivity {
	public static final Companion Companion = new Companion(null);

	private Handler handler = new Handler();

	/**
	 * Runs at once and then each second. Trace: it runs at 0, 1 and 2 s, and on the third run
	 * elapsedSeconds is 2, so 2000 >= 2000 and the check happens about two seconds after start.
	 */
	private Runnable checkRunnable = new Runnable() {
		private int elapsedSeconds;

		@Override
		public void run() {
			if (elapsedSeconds * 1000 >= 2000) {
				if (PlatformCheck.isFptDevice(getApplicationContext()) && PlatformCheck.isDeviceRestricted(getApplicationContext())) {
					app.util.AppUtils.showToast(getApplicationContext(), getString(R.string.toast_fpt_play_warning_install));
					// Leaves through superOnBackPressed because this activity's own onBackPressed
					// does nothing.
					superOnBackPressed();
				} else {
					checkDeviceAndProceed();
				}
			} else {
				elapsedSeconds += 1;
				handler.postDelayed(this, 1000);
			}
		}
	};

	private final void checkDeviceAndProceed() {
		if (app.util.AppUtils.isPhoneDevice2(this)) {
			app.util.AppUtils.showToast(getApplicationContext(), getString(R.string.toast_phone_warning_install));
			superOnBackPressed();
		} else {
			// Cleared before launching home, then the splash finishes so back does not return to
			// it.
			PrefUtil.setRunFirstTime(false);
			HomeLauncher.launch(this);
			finish();
		}
	}

	private static final void onContinueClicked(SplashActivity activity, View view) {
		Intrinsics.checkNotNullParameter(activity, "this$0");
		activity.checkDeviceAndProceed();
	}

	private static final void onInstallClicked(SplashActivity activity, View view) {
		Intrinsics.checkNotNullParameter(activity, "this$0");
		// Opens the store page and closes the splash without launching home.
		AppUtils.openStoreFromUrl(activity, "https://play.google.com/store/apps/details?id=com.example.music");
		activity.finish();
	}

	public final void superOnBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_splash);
		// A failure to load the image is only logged; the splash continues.
		try {
			((ImageView) findViewById(R.id.iv_splash)).setImageResource(R.mipmap.splash_screen);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SplashActivity activity = this;
		if (!PrefUtil.getUserFlag() && !DeviceUtils2.isMobile(this) && PlatformCheck.isPlatformSupported()) {
			View.OnClickListener onContinueClicked = view -> onContinueClicked(activity, view);
			View.OnClickListener onInstallClicked = view -> onInstallClicked(activity, view);
			if (!isFinishing()) {
				VipDialogs.DialogFactory factory = VipDialogs.DialogFactory;
				String string = getString(R.string.ic_infomation_normal);
				Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.ic_infomation_normal)");
				String string2 = getString(R.string.notice);
				Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.notice)");
				String string3 = getString(R.string.confirm_device_family);
				Intrinsics.checkNotNullExpressionValue(string3, "getString(R.string.confirm_device_family)");
				String string4 = getString(R.string.continue_use);
				Intrinsics.checkNotNullExpressionValue(string4, "getString(R.string.continue_use)");
				String string5 = getString(R.string.install_mobile_app);
				Intrinsics.checkNotNullExpressionValue(string5, "getString(R.string.install_mobile_app)");
				factory.showConfirm(this, string, string2, string3, string4, string5, onContinueClicked, onInstallClicked).show();
			}
			// Set even when the dialog is skipped, so later launches take the timed path while the
			// flag stays stored.
			PrefUtil.setUserFlag(true);
		} else {
			handler.post(checkRunnable);
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the pending runnable so it cannot fire after destruction.
		handler.removeCallbacks(checkRunnable);
		super.onDestroy();
	}

	/**
	 * Left empty to block back; superOnBackPressed is the only way out through back.
	 */
	@Override
	public void onBackPressed() {
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}
	}
}
