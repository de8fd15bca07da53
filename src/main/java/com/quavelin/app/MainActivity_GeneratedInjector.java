/*
 * Declares the single method the activity component uses to fill a MainActivity's fields.
 */
package com.quavelin.app;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
