package platform;

import android.content.Context;
import android.os.Build;

import app.browse.DeviceUtils;
import app.browse.DeviceUtils2;

/**
 * Which platform the app runs on: the device kind (TV, box) and the partner platforms and
 * build flavours (primary/secondary partner, premium/VIP platform, cover mode). This build
 * is the general one: no partner or premium platform. These flags never grant VIP: the
 * premium ones only add the expiry popup and the VIP check at start.
 */
public class PlatformCheck {

    // The general build runs on no partner platform.
    private static final boolean PRIMARY_PLATFORM = false;
    private static final boolean SECONDARY_PLATFORM = false;

    /** Android TV proper (leanback). */
    public static boolean isTv() {
        return DeviceUtils2.isAndroidTv(DeviceUtils.getContext());
    }

    /** A TV-type device that is not Android TV proper. */
    public static boolean isBox() {
        return DeviceUtils.isTvDevice() && !isTv();
    }

    public static boolean isTvBox() {
        return isBox();
    }

    public static boolean isAndroidTv() {
        return isTv();
    }

    /** A TV by its UI mode. */
    public static boolean isSmartTv() {
        return DeviceUtils.isTvDevice();
    }

    public static boolean isPrimaryDevice() {
        return PRIMARY_PLATFORM;
    }

    public static boolean isSecondaryDevice() {
        return SECONDARY_PLATFORM;
    }

    public static boolean matchesPrimaryPlatform() {
        return isPrimaryDevice();
    }

    public static boolean matchesSecondaryPlatform() {
        return isSecondaryDevice();
    }

    /** The partner platforms get the first-run install/continue dialog. */
    public static boolean isPlatformSupported() {
        return isPrimaryDevice() || isSecondaryDevice();
    }

    public static boolean isPremiumPlatform() {
        return false;
    }

    public static boolean isVipPlatform() {
        return false;
    }

    public static boolean isCoverMode() {
        return false;
    }

    public static boolean shouldShowContent() {
        return true;
    }

    /** The search page's focus rule of the partner platforms. */
    public static boolean isActive() {
        return isPlatformSupported();
    }

    /** A box of the FPT operator. */
    public static boolean isFptDevice(Context context) {
        return "FPT".equalsIgnoreCase(Build.MANUFACTURER) || "FPT".equalsIgnoreCase(Build.BRAND);
    }

    /** A box whose firmware lacks Android TV's leanback, where the app is not to be installed. */
    public static boolean isDeviceRestricted(Context context) {
        return !DeviceUtils2.isAndroidTv(context);
    }

    /** Devices whose player cannot resume after an IllegalStateException: none known. */
    public static boolean isKnownFaultyDevice() {
        return false;
    }

    public static boolean isRestrictedDevice() {
        return isFptDevice(DeviceUtils.getContext()) && isDeviceRestricted(DeviceUtils.getContext());
    }
}
