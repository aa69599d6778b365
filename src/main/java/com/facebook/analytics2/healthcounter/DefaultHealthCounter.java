/*
 * One object plays all three health-counter roles: getSink and getCounter return this, and
 * increment funnels into count. count sums amounts in a synchronized map keyed by
 * counterName:eventName. Example: count("a","e",…,2) followed by increment("a","e",…,3) leaves
 * "a:e" at 5.
 */
package com.facebook.analytics2.healthcounter;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The health counter used when the embedding app gives none: it is off, so the logger does not
 * count; counts handed to it directly are kept in memory by counter name and event.
 */
public class DefaultHealthCounter implements HealthCounter, HealthCounter.Sink, HealthCounter.Counter {
  private final Map<String, Long> counts = new HashMap<>();

  @Override
  public boolean isEnabled() {
    return false;
  }

  @Override
  public Sink getSink() {
    return this;
  }

  @Override
  public Counter getCounter() {
    return this;
  }

  @Override
  public synchronized void count(
      String counterName, String eventName, String sessionId, long amount, boolean immediate) {
    // The session id and the immediate flag do not enter the key, so counts from different
    // sessions merge.
    String key = counterName + ":" + eventName;
    Long current = counts.get(key);
    counts.put(key, (current == null ? 0L : current) + amount);
  }

  @Override
  public void increment(
      String counterName,
      String eventName,
      String traceId,
      Supplier<String> details,
      long weight,
      boolean immediate) {
    count(counterName, eventName, traceId, weight, immediate);
  }
}
