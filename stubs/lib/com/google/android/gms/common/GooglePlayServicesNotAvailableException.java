// Stand-in for Google Play services (play-services-basement), which Maven Central does not serve.
package com.google.android.gms.common;

/** Google Play services is missing or unusable on this device. */
public final class GooglePlayServicesNotAvailableException extends Exception {

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
