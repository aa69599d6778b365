/*
 * A plain holder of an experiment name and its fallback, with public final fields and no logic.
 */
package com.facebook.preloads.platform.support.qe;

/** One experiment a component reads: its name and the value used until it is synced. */
public class Interceptor {
  public final String name;
  public final boolean defaultValue;

  public Interceptor(String name, boolean defaultValue) {
    this.name = name;
    this.defaultValue = defaultValue;
  }
}
