package com.facebook.oxygen.services.mcstate;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.preloads.platform.support.mobileconfig.FetchGate;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
/**
 * A simple gate that does not check any conditions and is always enabled.
 */
public class AlwaysEnabledGate implements FetchGate {
  /**
   * Injector factory. It ignores its arguments and returns a new gate on every call.
   */
  public static final AlwaysEnabledGate create(
      int i, InjectionContext o, Object o2) {
    return new AlwaysEnabledGate();
  }

  @Override
  public boolean isEnabled() {
    return true;
  }
}
