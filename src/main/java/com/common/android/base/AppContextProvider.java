/*
 * An alias class with a private constructor. Its static calls share the base class's stored
 * Application.
 */
package com.common.android.base;

/** The app's context holder under the name some callers use; see the class it extends. */
public final class AppContextProvider extends com.base.app.context.AppContextProvider {
  private AppContextProvider() {
  }
}
