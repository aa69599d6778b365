/*
 * A RestrictedModeChangeHandler whose onModeChanged ignores every argument and does nothing;
 * RestrictedModeHandlerFactory returns it as its handler.
 */
package com.facebook.oxygen.common.restrictedmode.impl;

import com.facebook.oxygen.common.firstparty.tos.base.TosType;
import com.facebook.oxygen.common.restrictedmode.RestrictedModeChangeType;

class NoOpRestrictedModeHandler implements RestrictedModeChangeHandler {

  @Override
  public void onModeChanged(
      String unused, String unused2, RestrictedModeChangeType changeType, TosType unused3) {}
}
