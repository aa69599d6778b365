/*
 * Lets the logger skip counting entirely when isEnabled is false, as LoadSheddingInterceptor does
 * before it counts a shed event. getSink and getCounter offer two call styles, and both may return
 * the same object, as they do in DefaultHealthCounter.
 */
package com.facebook.analytics2.healthcounter;

import java.util.function.Supplier;

/** Counts what happens to events (logged, dropped, queued, persisted) for the logger's health report. */
public interface HealthCounter {
  boolean isEnabled();

  Sink getSink();

  Counter getCounter();

  /** Takes counts keyed by counter name and event. */
  interface Sink {
    void count(String counterName, String eventName, String sessionId, long amount, boolean immediate);
  }

  /** Takes increments whose details are computed only when needed. */
  interface Counter {
    void increment(
        String counterName,
        String eventName,
        String traceId,
        Supplier<String> details,
        long weight,
        boolean immediate);
  }
}
