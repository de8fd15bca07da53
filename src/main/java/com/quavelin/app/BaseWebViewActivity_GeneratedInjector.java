/*
 * Declares the single method the activity component uses to fill a BaseWebViewActivity's fields.
 */
package com.quavelin.app;

public interface BaseWebViewActivity_GeneratedInjector {
  void injectBaseWebViewActivity(BaseWebViewActivity baseWebViewActivity);
}
