/*
 * Fills a BaseWebViewActivity's downloadManager field from a provider. injectMembers asks the
 * provider for one value on each call and hands it to the static setter. The setter can also be
 * called directly when a manager is already in hand.
 */
package com.quavelin.app;

import android.app.DownloadManager;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class BaseWebViewActivity_MembersInjector implements MembersInjector<BaseWebViewActivity> {
  private final Provider<DownloadManager> downloadManagerProvider;

  public BaseWebViewActivity_MembersInjector(Provider<DownloadManager> downloadManagerProvider) {
    this.downloadManagerProvider = downloadManagerProvider;
  }

  public static MembersInjector<BaseWebViewActivity> create(
      Provider<DownloadManager> downloadManagerProvider) {
    return new BaseWebViewActivity_MembersInjector(downloadManagerProvider);
  }

  @Override
  public void injectMembers(BaseWebViewActivity instance) {
    injectDownloadManager(instance, downloadManagerProvider.get());
  }

  public static void injectDownloadManager(BaseWebViewActivity instance,
      DownloadManager downloadManager) {
    // Plain field assignment, so the field must be visible to this package; a second call replaces
    // any earlier manager.
    instance.downloadManager = downloadManager;
  }
}
