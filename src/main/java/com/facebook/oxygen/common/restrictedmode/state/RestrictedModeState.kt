package com.facebook.oxygen.common.restrictedmode.state

/** Simple interface for checking the status of restricted mode */
interface RestrictedModeState {
  /**
   * Returns true if restricted mode is active
   */
  fun isRestricted(): Boolean
}
