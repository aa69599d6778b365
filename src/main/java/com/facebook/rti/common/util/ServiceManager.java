/*
 * Wraps Context.getSystemService in a typed Optional for callers.
 */
package com.facebook.rti.common.util;

import android.content.Context;

import com.facebook.rti.common.guavalite.base.Optional;

/** Looks up system services for the push code. */
public class ServiceManager {
  private final Context context;

  public ServiceManager(Context context) {
    this.context = context;
  }

  /** The named system service, or absent when the system has none of that type. */
  public <T> Optional<T> ensureService(String name, Class<T> serviceClass) {
    Object service = context.getSystemService(name);
    // isInstance is false for null, so a missing service and a service of another class both come
    // back absent.
    return serviceClass.isInstance(service) ? Optional.of(serviceClass.cast(service)) : Optional.<T>absent();
  }
}
