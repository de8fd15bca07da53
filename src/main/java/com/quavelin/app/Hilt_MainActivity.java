/*
 * Base class for MainActivity that injects its fields once the activity's context becomes
 * available. The constructor registers a context listener that calls inject(). inject() casts this
 * activity to a component holder, takes its component and asks that component to fill
 * MainActivity's fields.
 */
package com.quavelin.app;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_MainActivity extends BaseWebViewActivity {
  private boolean injected = false;

  Hilt_MainActivity() {
    // Registering in the constructor means the listener is in place before the context exists, so
    // injection cannot be missed.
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
  protected void inject() {
    if (!injected) {
      // The flag is set before injecting, so later calls to inject() do nothing and fields are
      // filled at most once.
      injected = true;
      ((MainActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.<Object>unsafeCast(this)).generatedComponent()).injectMainActivity((MainActivity) UnsafeCasts.<Object>unsafeCast(this));
    }
  }
}
