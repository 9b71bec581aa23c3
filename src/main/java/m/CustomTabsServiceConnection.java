package m;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import a.ICustomTabsService;

/**
 * To be implemented to get a callback once the Custom Tabs service is bound.
 * These connections are established by using
 * {@link CustomTabsClient#bind}.
 */
public abstract class CustomTabsServiceConnection implements ServiceConnection {
  /**
   * Called immediately after the service is connected.
   *
   * @param componentName The concrete component name of the service that has been
   *                      connected, which could be needed in cases where the client is bound
   *                      to multiple services provided by the same package.
   * @param customTabsService Binder for the client to communicate with the
   *                          {@link ICustomTabsService} interface.
   */
  public abstract void onCustomTabsServiceConnected(ComponentName componentName,
                                                    CustomTabsClient customTabsService);

  /**
   * Final, so every subclass receives a wrapped CustomTabsClient built from the raw binder by
   * ServiceStub.asInterface. onServiceDisconnected is left for subclasses to implement.
   */
  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    onCustomTabsServiceConnected(componentName,
        new CustomTabsClient(ICustomTabsService.ServiceStub.asInterface(iBinder), componentName) {});
  }
}
