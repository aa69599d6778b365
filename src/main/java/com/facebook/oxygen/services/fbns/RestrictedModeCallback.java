/*
 * Connects restricted mode to TrustedCheckRegistry: check() returns whatever
 * RestrictedModeController.isRestricted() reports.
 */
package com.facebook.oxygen.services.fbns;

import com.facebook.oxygen.common.restrictedmode.RestrictedModeController;
import com.facebook.rti.common.trustedcheck.TrustedCheckRegistry;

class RestrictedModeCallback implements TrustedCheckRegistry.Checker {
  final RestrictedModeController restrictedModeChecker;

  RestrictedModeCallback(RestrictedModeController controller) {
    this.restrictedModeChecker = controller;
  }

  @Override
  public boolean check() {
    return (restrictedModeChecker.isRestricted());
  }
}
