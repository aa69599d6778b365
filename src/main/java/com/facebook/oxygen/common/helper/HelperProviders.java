/*
 * Injection factories that ignore their arguments and return the process-wide PlatformHelper
 * instance, or its class; nothing is created here.
 */
package com.facebook.oxygen.common.helper;

import com.facebook.inject.InjectionContext;
import com.facebook.preloads.platform.common.helper.PlatformHelper;

/** Binds the PlatformHelper the application installed at start, and its class. */
public final class HelperProviders {

  public static final PlatformHelper provideHelper(int id, InjectionContext context, Object opaque) {
    return PlatformHelper.getInstance();
  }

  public static final Class<? extends PlatformHelper> provideHelperClass(
      int id, InjectionContext context, Object opaque) {
    // The runtime class, which may be a subclass of PlatformHelper.
    return PlatformHelper.getInstance().getClass();
  }
}
