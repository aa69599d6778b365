package com.facebook.oxygen.services.common.preloadsbreakpad.servicesbreakpadblocker;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.preloads.platform.support.gatekeeper.GatekeeperDefault;
import com.facebook.preloads.platform.support.gatekeeper.GatekeeperDefaultsProvider;
import com.google.common.collect.ImmutableList;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class BlockerConfigProvider implements GatekeeperDefaultsProvider {
  @Override
  public Object get() {
    return getDefaults();
  }

  public static final BlockerConfigProvider create(
      int id, InjectionContext context, Object ignored) {
    return new BlockerConfigProvider();
  }

  @Override
  public ImmutableList<GatekeeperDefault> getDefaults() {
    return ImmutableList.of(
        new GatekeeperDefault("services_block_breakpad_on_16kb_enabled", /* defaultValue */ true));
  }
}
