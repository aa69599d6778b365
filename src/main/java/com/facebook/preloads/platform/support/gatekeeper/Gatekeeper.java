/*
 * An immutable pair of a gate name and its fallback value; FeatureGates uses the name as the key
 * suffix and uses the default when nothing is stored.
 */
package com.facebook.preloads.platform.support.gatekeeper;

/** A named on/off gate and the value it has until the server or an override sets one. */
public class Gatekeeper {
  private final String name;
  private final boolean defaultValue;

  public Gatekeeper(String name, boolean defaultValue) {
    this.name = name;
    this.defaultValue = defaultValue;
  }

  public String getName() {
    return name;
  }

  public boolean getDefaultValue() {
    return defaultValue;
  }
}
