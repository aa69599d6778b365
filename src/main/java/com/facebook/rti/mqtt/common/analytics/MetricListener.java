/*
 * Callback for integer metrics: unnamed counts and totals, counts under one name, and counts keyed
 * by target and key.
 */
package com.facebook.rti.mqtt.common.analytics;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.RUNTIME)
public interface MetricListener {
  void recordCount(int count);

  void recordTotal(int count);

  void recordNamedCount(String name, int count);

  void recordNamedCountFor(String target, String key, int count);
}
