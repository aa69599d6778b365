package com.facebook.oxygen.common.restrictedmode.impl;

import android.content.Context;

import com.facebook.oxygen.common.restrictedmode.RestrictedModeState;

/**
 * Adapts the static RestrictedModeState delegate to a RestrictedModeImpl. The context argument is
 * ignored and both calls go to the owner, so static callers get its bypass check and stored state.
 */
class RestrictedModeStateBridge implements RestrictedModeState.RestrictedModeDelegate {
  final RestrictedModeImpl owner;

  RestrictedModeStateBridge(RestrictedModeImpl impl) {
    this.owner = impl;
  }

  @Override
  public boolean isRestricted(Context context) {
    return owner.isRestricted();
  }

  @Override
  public void onRestricted(Context context, String tag, String message) {
    owner.reportRestricted(tag, message);
  }
}
