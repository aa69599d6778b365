package com.facebook.oxygen.common.restrictedmode;

import com.facebook.infer.annotation.Nullsafe;

/**
 * Tells listeners and the change handler which way a mode change request moved the mode.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public enum RestrictedModeChangeType {
  /** The restricted mode was not affected. */
  NONE,

  /** The restricted mode was disabled. */
  MODE_DISABLED,

  /** The restricted mode was enabled. */
  MODE_ENABLED,
}
