package com.facebook.oxygen.services.fbns.fbnsblocker;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.preloads.platform.support.flags.FlagDefault;
import com.facebook.preloads.platform.support.flags.FlagDefaultsProvider;
import com.google.common.collect.ImmutableList;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class BlockerConfigProvider implements FlagDefaultsProvider {

  @Override
  public Object get() {
    return getDefaults();
  }

  public static final BlockerConfigProvider create(
      int _ignored, InjectionContext context, Object module) {
    return new BlockerConfigProvider();
  }

  @Override
  public ImmutableList<FlagDefault> getDefaults() {
    return ImmutableList.of(
        new FlagDefault(KEY_ENABLED, true));
  }

  public static final String KEY_ENABLED = "services_block_fbns_on_16kb_enabled";
}
