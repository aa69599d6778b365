/*
 * Lazily builds one instance and returns it on every later call; the method is synchronized, so
 * only one is ever created.
 */
package com.facebook.secure.a.providers;

import com.facebook.secure.components.InterfaceChangeTask;
import com.facebook.secure.components.Interceptor;

public class ProviderTwo {

  private static Interceptor mock = null;

  public static synchronized Interceptor getProvider() {
    if (mock == null) {
      mock = new InterfaceChangeTask();
    }
    return mock;
  }
}
