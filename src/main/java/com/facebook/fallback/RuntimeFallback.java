/*
 * Returns ULStaticFallback.ENABLED as it stands at each call.
 */
package com.facebook.fallback;

import com.facebook.ultralight.ULStaticFallback;

/** Whether class-to-id lookups may fall back to a lookup at run time. */
public class RuntimeFallback {

  public static boolean isEnabled() {
    return ULStaticFallback.ENABLED;
  }
}
