/*
 * A gate under the flag name: it adds nothing to Gatekeeper, so FeatureGates resolves it like any
 * other gate.
 */
package com.facebook.preloads.platform.support.flags;

import com.facebook.preloads.platform.support.gatekeeper.Gatekeeper;

/** A feature flag a component reads: a gate, with its default. */
public class FeatureFlag extends Gatekeeper {
  public FeatureFlag(String name, boolean defaultValue) {
    super(name, defaultValue);
  }
}
