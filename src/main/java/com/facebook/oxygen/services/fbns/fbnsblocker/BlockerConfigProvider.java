/*
 * Declares the single gatekeeper that governs FBNS blocking on 16 KB page sizes.
 */
package com.facebook.oxygen.services.fbns.fbnsblocker;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.preloads.platform.support.gatekeeper.Gatekeeper;
import com.facebook.preloads.platform.support.gatekeeper.GatekeeperProvider;
import com.google.common.collect.ImmutableList;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class BlockerConfigProvider implements GatekeeperProvider {

  @Override
  public Object get() {
    // The untyped get returns the same thing as getGatekeepers: a new immutable one-element list
    // on each call.
    return getGatekeepers();
  }

  public static final BlockerConfigProvider create(
      int _ignored, InjectionContext context, Object module) {
    return new BlockerConfigProvider();
  }

  @Override
  public ImmutableList<Gatekeeper> getGatekeepers() {
    return ImmutableList.of(
        new Gatekeeper(KEY_ENABLED, true));
  }

  /**
   * Block16kbSettingListener reads this same constant, so a change to the key here changes which
   * gate it watches.
   */
  public static final String KEY_ENABLED = "services_block_fbns_on_16kb_enabled";
}
