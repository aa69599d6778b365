/*
 * Adapts a flag list to the gate-provider contract: getGatekeepers and get both return what
 * getFlags returns, so implementers write only getFlags.
 */
package com.facebook.preloads.platform.support.flags;

import com.facebook.preloads.platform.support.gatekeeper.GatekeeperProvider;
import com.google.common.collect.ImmutableList;

/** Declares the feature flags a component reads; they are fetched as gates. */
public interface FlagProvider extends GatekeeperProvider {
  ImmutableList<FeatureFlag> getFlags();

  @Override
  default ImmutableList<FeatureFlag> getGatekeepers() {
    return getFlags();
  }

  @Override
  default Object get() {
    return getGatekeepers();
  }
}
