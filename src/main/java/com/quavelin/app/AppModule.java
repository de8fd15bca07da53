/*
 * Puts the download and notification system services into the dependency graph, each looked up
 * from the application context, so neither holds an activity. With @Singleton, every injection
 * point in the application component gets the same instance.
 */
package com.quavelin.app;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.qualifiers.ApplicationContext;

import javax.inject.Singleton;

/**
 * System services that the app injects, taken from the application context.
 */
@Module
public final class AppModule {
  /**
   * Only static provider methods live here, so nothing needs an instance and the private
   * constructor blocks one.
   */
  private AppModule() {
  }

  @Provides
  @Singleton
  static DownloadManager provideDownloadManager(@ApplicationContext Context context) {
    return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
  }

  @Provides
  @Singleton
  static NotificationManager provideNotificationManager(@ApplicationContext Context context) {
    return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }
}
