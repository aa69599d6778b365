/*
 * Carries no state or behavior; create ignores its three arguments and returns a new instance.
 */
package com.facebook.oxygen.common.network;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class NetworkModule {
  public static final NetworkModule create(
      int injectorId, InjectionContext injectionContext, Object toInject) {
    return new NetworkModule();
  }
}
