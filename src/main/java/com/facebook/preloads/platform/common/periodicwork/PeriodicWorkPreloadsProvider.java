/*
 * Exposes a single gatekeeper, the periodic-work enable flag, whose value is read from the
 * injected boolean each time the list is built.
 */
package com.facebook.preloads.platform.common.periodicwork;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.Ultralight;
import com.facebook.preloads.platform.support.gatekeeper.GatekeeperProvider;
import com.facebook.preloads.platform.support.gatekeeper.Gatekeeper;
import com.google.common.collect.ImmutableList;

/** Exposes flags about the state of the PeriodicWork system. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PeriodicWorkPreloadsProvider implements GatekeeperProvider {

  @Override
  public Object get() {
    // Same list as getGatekeepers(), rebuilt on every call.
    return getGatekeepers();
  }

  public static final PeriodicWorkPreloadsProvider create(int bindingId, InjectionContext injectionContext, Object scope) {
    return new PeriodicWorkPreloadsProvider();
  }

  @Override
  public ImmutableList<Gatekeeper> getGatekeepers() {
    // booleanValue is called on the provided Boolean, so the flag binding must give a non-null
    // value, or unboxing throws NullPointerException.
    return ImmutableList.of(
        new Gatekeeper("oxygen_preloads_enable_periodicwork", enabledFlag.get().booleanValue()));
  }

  private final InjectProvider<Boolean> enabledFlag =
      Ultralight.getProvider(BindingIds.PERIODIC_WORK_ENABLED);
}
