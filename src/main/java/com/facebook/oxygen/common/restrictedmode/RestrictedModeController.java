package com.facebook.oxygen.common.restrictedmode;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public interface RestrictedModeController {

  boolean isRestricted();

  /**
   * Implementations may end the process after switching, so callers should not rely on running
   * code afterwards.
   */
  void enterRestrictedMode();

  /**
   * Call to inform the controller that the restricted mode is still in place.
   *
   * @param tag Tag may be used for logging restricted mode related operations and events.
   * @param message Message may be used for logging restricted mode related operations and events.
   */
  void reportRestricted(String tag, String message);
}
