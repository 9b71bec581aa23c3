package m;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import a.ICustomTabsCallback;
import a.ICustomTabsService;

/**
 * Factory class used to bind to a remote Custom Tabs Service.
 */
public class CustomTabsClient {
  private final ICustomTabsService mService;
  private final ComponentName mServiceComponentName;

  /**
   * Package-private. Clients are created by CustomTabsServiceConnection once the service binds.
   */
  CustomTabsClient(ICustomTabsService service, ComponentName componentName) {
    mService = service;
    mServiceComponentName = componentName;
  }

  /**
   * Binds to a Custom Tabs service.
   *
   * @param context      context used to bind to the service.
   * @param packageName  Package name of the target service; any provider when empty.
   * @param connection   connection object that will receive updates from the State of the client.
   * @return             true for success.
   */
  public static boolean bind(Context context, String packageName,
                             CustomTabsServiceConnection connection) {
    Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
    if (!TextUtils.isEmpty(packageName)) {
      intent.setPackage(packageName);
    }
    // BIND_AUTO_CREATE keeps the service running while bound. BIND_WAIVE_PRIORITY stops the
    // binding from raising the service process to this app's priority.
    return context.bindService(intent, connection, Context.BIND_AUTO_CREATE |
        Context.BIND_WAIVE_PRIORITY);
  }

  /**
   * Creates the custom tabs session.
   *
   * @return The session object. Null if the service is not bound.
   */
  public CustomTabsSession newSession(CustomTabsCallback callback) {
    // The same wrapper goes both to the service and to the returned session, so both refer to one
    // callback binder. Each event is passed on to the caller's callback on the main thread.
    ICustomTabsCallback.CallbackStub wrapper = new ICustomTabsCallback.CallbackStub() {
      private Handler mHandler = new Handler(Looper.getMainLooper());

      @Override
      public void onNavigationEvent(final int navigationEvent, final Bundle extras) {
        if (callback != null) mHandler.post(() -> callback.onNavigationEvent(navigationEvent, extras));
      }

      @Override
      public void extraCallback(final String url, final Bundle extras)
          throws RemoteException {
        if (callback != null) mHandler.post(() -> callback.extraCallback(url, extras));
      }

      @Override
      public void onRelationshipValidationResult(final int relation, Uri originWebOrAssetStatementResource,
                     boolean isOriginAsset,
                     final Bundle extras)
          throws RemoteException {
        if (callback != null) mHandler.post(() -> callback.onRelationshipValidationResult(relation,
            originWebOrAssetStatementResource, isOriginAsset, extras));
      }

      @Override
      public void onMessageChannelReady(final Bundle extras)
          throws RemoteException {
        if (callback != null) mHandler.post(() -> callback.onMessageChannelReady(extras));
      }

      @Override
      public void onPostMessage(final String type, final Bundle extras)
          throws RemoteException {
        if (callback != null) mHandler.post(() -> callback.onPostMessage(type, extras));
      }
    };
    try {
      // Returns null both when the service declines the session and when the remote call fails.
      if (!mService.newSession(wrapper)) return null;
    } catch (RemoteException e) {
      return null;
    }
    return new CustomTabsSession(mService, wrapper, mServiceComponentName);
  }

  /**
   * Asks the service to warm up.
   *
   * @return true for success and false for failure.
   */
  public boolean warmup(long flags) {
    try {
      // A failed remote call, such as the service process dying, reports false just like a refused
      // warmup.
      return mService.warmup(flags);
    } catch (RemoteException e) {
      return false;
    }
  }
}
