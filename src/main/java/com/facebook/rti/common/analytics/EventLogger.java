/*
 * Sink interface implemented by both the gated analytics logger and the batching uploader.
 */
package com.facebook.rti.common.analytics;

/** Takes analytics events to be sent. */
public interface EventLogger {
  void log(AnalyticsEvent event);
}
