package com.facebook.oxygen.services.mcstate;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.preloads.platform.support.mobileconfig.AvailabilityCheck;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
/**
 * A simple gate that does not check any conditions and is never available.
 */
public class NeverEnabledGate implements AvailabilityCheck {
  /**
   * Injector factory. It ignores its arguments and returns a new check on every call.
   */
  public static final NeverEnabledGate create(
      int i, InjectionContext o, Object o2) {
    return new NeverEnabledGate();
  }

  @Override
  public boolean isAvailable() {
    return false;
  }
}
