/*
 * Declares the single method the root component uses to fill the MyApp application's fields.
 */
package com.quavelin.app;

public interface MyApp_GeneratedInjector {
  void injectMyApp(MyApp myApp);
}
