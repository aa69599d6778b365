/*
 * Receives one record per ended job: its name, id, duration in milliseconds, outcome, stop reason
 * and parameters.
 */
package com.facebook.oxygen.common.component.service;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.params.Params;

@Nullsafe(Nullsafe.Mode.LOCAL)
public interface EventLogger {
  public void logEvent(
      String jobName, int jobId, Long durationMs, String outcome, int stopReason, Params params);
}
