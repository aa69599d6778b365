/*
 * Declares what a periodic work scheduler exposes: rescheduling and cancelling the guard, and
 * listing one work type's scheduled jobs as ScheduledJob records. The text these records produce
 * through toString is what PeriodicWorkAnalytics logs when it prints job lists.
 */
package com.facebook.preloads.platform.common.periodicwork;

import com.facebook.infer.annotation.Nullsafe;

import java.util.List;

/** Operations provided by different periodic work schedulers */
@Nullsafe(Nullsafe.Mode.LOCAL)
public interface PeriodicWorkScheduler {
  /** Scheduled job data class */
  class ScheduledJob {
    public final String name;
    public final boolean scheduled;
    public final long time;

    public ScheduledJob(String name, boolean scheduled, long time) {
      this.name = name;
      this.scheduled = scheduled;
      this.time = time;
    }

    @Override
    public String toString() {
      // For a job named sync that is scheduled at time 5, this yields name=sync, scheduled=true,
      // time=5.
      return new StringBuilder()
          .append("name=")
          .append(this.name)
          .append(", scheduled=")
          .append(this.scheduled)
          .append(", time=")
          .append(this.time)
          .toString();
    }
  }

  void rescheduleGuard();

  void cancelGuard(PeriodicWorkType type);

  List<ScheduledJob> getScheduledJobs(PeriodicWorkType type);
}
