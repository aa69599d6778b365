package com.facebook.oxygen.common.restrictedmode;

import android.content.Context;

import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Nullsafe;

/**
 * Static methods for interacting with the current restricted mode state of the device.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class RestrictedModeState {

  /**
   * Volatile so a handler set on one thread is seen by readers on others; null until setHandler
   * runs.
   */
  private static volatile RestrictedModeDelegate handler = null;

  /**
   * Returns whether the device is in restricted mode. Without a handler the device is treated as
   * restricted.
   */
  public static boolean isRestricted(Context context) {
    // Read into a local once so a concurrent setHandler cannot swap it between the null check and
    // the call.
    RestrictedModeDelegate restrictedDelegate = handler;
    return (restrictedDelegate != null) ? restrictedDelegate.isRestricted(context) : true;
  }

  /**
   * Reports that the phone is still in restricted mode.
   */
  public static void reportRestricted(Context context, String tag, String message) {
    RestrictedModeDelegate restrictedDelegate = handler;
    if (restrictedDelegate != null) {
      restrictedDelegate.onRestricted(context, tag, message);
    } else {
      DebugLog.info("RestrictedModeState", "Restricted: [%s] %s", tag, message);
    }
  }

  /**
   * Sets the implementation of the {@link RestrictedModeDelegate}.
   */
  public static void setHandler(RestrictedModeDelegate restrictedDelegate) {
    handler = restrictedDelegate;
  }

  /** Implemented by the system that implements restricted mode mechanisms. */
  public interface RestrictedModeDelegate {
    boolean isRestricted(Context context);

    void onRestricted(Context context, String tag, String message);
  }
}
