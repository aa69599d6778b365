/*
 * Declares the one gatekeeper flag the breakpad blocker reads, with a default of true, so the
 * gatekeeper system knows to fetch it. get() and getGatekeepers() return the same one-element
 * list.
 */
package com.facebook.oxygen.services.common.preloadsbreakpad.servicesbreakpadblocker;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.preloads.platform.support.gatekeeper.Gatekeeper;
import com.facebook.preloads.platform.support.gatekeeper.GatekeeperProvider;
import com.google.common.collect.ImmutableList;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class BlockerConfigProvider implements GatekeeperProvider {
  @Override
  public Object get() {
    return getGatekeepers();
  }

  /**
   * Factory used by the injection framework; each call returns a new instance.
   */
  public static final BlockerConfigProvider create(
      int id, InjectionContext context, Object ignored) {
    return new BlockerConfigProvider();
  }

  @Override
  public ImmutableList<Gatekeeper> getGatekeepers() {
    return ImmutableList.of(
        new Gatekeeper("services_block_breakpad_on_16kb_enabled", /* defaultValue */ true));
  }
}
