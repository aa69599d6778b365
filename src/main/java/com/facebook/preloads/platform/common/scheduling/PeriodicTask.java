/*
 * Gives PeriodicScheduler a repeating job and its delay in milliseconds.
 */
package com.facebook.preloads.platform.common.scheduling;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public interface PeriodicTask {
  long getDelayMillis();

  void run();
}
