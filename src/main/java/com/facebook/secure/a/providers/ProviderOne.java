/*
 * Builds one shared instance lazily on the first call and returns it on every later call;
 * synchronization stops concurrent first calls from building two.
 */
package com.facebook.secure.a.providers;

import com.facebook.secure.components.DefaultStreamGroupRequest;

public class ProviderOne {

  private static com.facebook.secure.components.impl.BufferingInterceptor mock = null;

  public static synchronized DefaultStreamGroupRequest getProvider() {
    if (mock == null) {
      mock = new com.facebook.secure.components.impl.BufferingInterceptor();
    }
    return mock;
  }
}
