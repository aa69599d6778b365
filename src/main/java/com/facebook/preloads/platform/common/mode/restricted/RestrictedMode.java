/*
 * Forwards the check to RestrictedModeState on every call and keeps no state; the private
 * constructor leaves only the static call.
 */
package com.facebook.preloads.platform.common.mode.restricted;

import android.content.Context;

import com.facebook.oxygen.common.restrictedmode.RestrictedModeState;

/** The platform's name for the restricted-mode check; the state is kept by RestrictedModeState. */
public final class RestrictedMode {
  private RestrictedMode() {
  }

  public static boolean isEnabled(Context context) {
    return RestrictedModeState.isRestricted(context);
  }
}
