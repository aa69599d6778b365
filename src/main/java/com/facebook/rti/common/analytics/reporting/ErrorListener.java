/*
 * Sink for operational events; DefaultAnalyticsLogger sends its gated markers here, and
 * OperationalAnalyticsLogger implements it.
 */
package com.facebook.rti.common.analytics.reporting;

import com.facebook.rti.common.analytics.AnalyticsEvent;

/** Takes operational events (counters, failures) of the push service. */
public interface ErrorListener {
  void log(AnalyticsEvent event);
}
