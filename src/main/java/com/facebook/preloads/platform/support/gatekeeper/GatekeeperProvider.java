/*
 * Contract for gate declarations; FeatureGates merges the lists of all injected providers by name,
 * so a name declared twice keeps one default.
 */
package com.facebook.preloads.platform.support.gatekeeper;

import com.google.common.collect.ImmutableList;

/**
 * Declares the gates a component reads, with their defaults. {@link FeatureGates} fetches the
 * values of every declared gate; {@link #get()} hands the same list to the injector.
 */
public interface GatekeeperProvider {
  Object get();

  ImmutableList<? extends Gatekeeper> getGatekeepers();
}
