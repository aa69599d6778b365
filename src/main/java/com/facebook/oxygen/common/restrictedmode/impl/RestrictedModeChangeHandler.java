/*
 * Receives each mode-change request from RestrictedModeImpl.notifyModeChange, including requests
 * whose change type is NONE.
 */
package com.facebook.oxygen.common.restrictedmode.impl;

import com.facebook.oxygen.common.firstparty.tos.base.TosType;
import com.facebook.oxygen.common.restrictedmode.RestrictedModeChangeType;

/** Handles mode changes (performs the required actions). */
public interface RestrictedModeChangeHandler {

  /**
   * On the onTosChanged path, tag is the ToS subsystem name and tosDebugInfo is the request
   * message.
   */
  void onModeChanged(
      String tag, String tosDebugInfo, RestrictedModeChangeType changeType, TosType tos);
}
