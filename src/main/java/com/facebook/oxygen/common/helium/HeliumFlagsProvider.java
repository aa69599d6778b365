/*
 * Supplies the default value of one feature flag, the 16KB page-size block for Helium, set to
 * true. The static factory ignores its arguments and returns a new instance on each call.
 */
package com.facebook.oxygen.common.helium;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.preloads.platform.support.flags.FeatureFlag;
import com.facebook.preloads.platform.support.flags.FlagProvider;
import com.google.common.collect.ImmutableList;

/** Provides the default values of Helium feature flags. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class HeliumFlagsProvider implements FlagProvider {

  public static final HeliumFlagsProvider create(
      int id, InjectionContext injectionContext, Object params) {
    return new HeliumFlagsProvider();
  }

  @Override
  public ImmutableList<FeatureFlag> getFlags() {
    // Because the default is true, HeliumEnablementGate reports Helium as disabled on 16KB
    // page-size devices unless this flag is turned off.
    return ImmutableList.of(
        new FeatureFlag("preloads_block_helium_on_16kb_enabled", true));
  }
}
