/*
 * Empty final class with no fields, methods or constructors of its own.
 */
package com.quavelin.app;

public final class MyApp_ComponentTreeDeps {
}
