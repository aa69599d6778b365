/*
 * A single switch; no rate or per-event decision comes from here.
 */
package com.facebook.analytics2.logger.interfaces;

/** Whether the logger's own sampling is on; the app's DisabledSampler answers no. */
public interface Sampler {
  boolean isEnabled();
}
