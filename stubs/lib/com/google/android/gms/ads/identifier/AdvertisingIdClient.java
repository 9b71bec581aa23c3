// Stand-in for Google Play services' advertising id client (play-services-ads-identifier), which Maven Central
// does not serve. It asks the Play services identifier service over its binder interface.
package com.google.android.gms.ads.identifier;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Reads the advertising id from Google Play services; must not be called on the main thread. */
public class AdvertisingIdClient {

    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /** The advertising id and whether the user limited ad tracking. */
    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }

    /**
     * Google Play services' client also declares GooglePlayServicesRepairableException, which it
     * throws when Play services needs an update or user action. This stub never throws it. It
     * throws only GooglePlayServicesNotAvailableException, carrying the status from the
     * availability check.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (status != GoogleApiAvailability.SUCCESS) throw new GooglePlayServicesNotAvailableException(status);

        LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(SERVICE_ACTION).setPackage(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Connection failure");
        }
        try {
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) throw new IOException("Timed out waiting for the service connection");
            return new Info(readId(binder), readLimitAdTracking(binder));
        } catch (InterruptedException | RemoteException e) {
            throw new IOException(e);
        } finally {
            context.unbindService(connection);
        }
    }

    private static String readId(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(1, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static boolean readLimitAdTracking(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(1);
            binder.transact(2, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
