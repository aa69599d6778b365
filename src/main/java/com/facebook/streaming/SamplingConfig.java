/*
 * Offers two shared instances, one enabled and one disabled. isEnabled is the only state, so there
 * is no rate between logging all events and logging none.
 */
package com.facebook.streaming;

/** Whether events are logged: all of them (enabled) or none (disabled). */
public final class SamplingConfig {
  private static final SamplingConfig ENABLED = new SamplingConfig(true);
  private static final SamplingConfig DISABLED = new SamplingConfig(false);

  private final boolean enabled;

  private SamplingConfig(boolean enabled) {
    this.enabled = enabled;
  }

  public static SamplingConfig enabled() {
    return ENABLED;
  }

  public static SamplingConfig disabled() {
    return DISABLED;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
