/*
 * Callback that RestrictedModeListenerDispatcher invokes with the controller and the change type
 * for each registered listener.
 */
package com.facebook.oxygen.common.restrictedmode;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public interface RestrictedModeListener {

  void onRestrictedModeChanged(
      RestrictedModeController controller, RestrictedModeChangeType changeType);
}
