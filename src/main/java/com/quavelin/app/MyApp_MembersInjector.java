/*
 * Fills MyApp's notificationManager field from a provider. injectMembers reads one value on each
 * call and passes it to the static setter. The setter writes the field directly and can also be
 * called with a manager already in hand.
 */
package com.quavelin.app;

import android.app.NotificationManager;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MyApp_MembersInjector implements MembersInjector<MyApp> {
  private final Provider<NotificationManager> notificationManagerProvider;

  public MyApp_MembersInjector(Provider<NotificationManager> notificationManagerProvider) {
    this.notificationManagerProvider = notificationManagerProvider;
  }

  public static MembersInjector<MyApp> create(
      Provider<NotificationManager> notificationManagerProvider) {
    return new MyApp_MembersInjector(notificationManagerProvider);
  }

  @Override
  public void injectMembers(MyApp instance) {
    injectNotificationManager(instance, notificationManagerProvider.get());
  }

  public static void injectNotificationManager(MyApp instance,
      NotificationManager notificationManager) {
    // Assigns whatever value it is given and replaces any earlier one, so repeated injection
    // leaves the most recent manager in place.
    instance.notificationManager = notificationManager;
  }
}
