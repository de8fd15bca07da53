/*
 * Injects BaseWebViewActivity's fields as soon as the activity has a context. The constructor
 * registers a listener, the listener calls inject(), and inject() casts the activity component to
 * the injector and hands it the activity. The component manager is created on first request and
 * reused after that, so every generatedComponent() call sees one component.
 */
package com.quavelin.app;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of BaseWebViewActivity. Its component manager builds the ActivityC component under
 * the application's component; subclasses that are entry points themselves override inject().
 */
public abstract class Hilt_BaseWebViewActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {
  /**
   * Written under the lock and read without it; volatile makes a fully built manager visible to
   * other threads.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  Hilt_BaseWebViewActivity() {
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
        @Override
        public void onContextAvailable(Context context) {
          inject();
        }
      });
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ActivityComponentManager componentManager() {
    // Double-checked: the outer test skips the lock once the field is set, and the inner test
    // keeps two racing threads from building two managers.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new ActivityComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    // The flag turns repeat calls into no-ops, so fields are set at most once per instance.
    if (!injected) {
      injected = true;
      ((BaseWebViewActivity_GeneratedInjector) this.generatedComponent()).injectBaseWebViewActivity(UnsafeCasts.<BaseWebViewActivity>unsafeCast(this));
    }
  }
}
