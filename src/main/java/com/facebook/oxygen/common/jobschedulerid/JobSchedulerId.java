package com.facebook.oxygen.common.jobschedulerid;

import com.facebook.infer.annotation.Nullsafe;
import com.google.common.base.Optional;

/**
 * Class encapsulating all IDs associated with all Core Oxygen jobs.
 *
 * <p>Each entry has an explicitly assigned job ID and a short job name.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public enum JobSchedulerId {
  /**
   * Job IDs must stay unique. Every lookup below returns the first entry in declaration order
   * whose ID matches, so a duplicate ID would hide the later entry.
   */
  SCHEDULER_UPDATE_JOB_ID(1602, "sched_update"),
  SCHEDULER_UPDATE_INTELLIGENT_JOB_ID(1603, "sched_intelligent_update"),
  SCHEDULER_QUEUE_JOB_ID(1604, "sched_queue"),
  SCHEDULER_ALARM_MANAGER_JOB_ID(1605, "sched_am"),
  SCHEDULER_JOBSCHEDULER_BACKUP_JOB_ID(1606, "sched_js_backup"),
  SCHEDULER_OOBE_UPDATE_JOB_ID(2014, "sched_oobe_update"),

  // Periodic work jobs.
  PERIODIC_WORK_BATTERY_BOUND_IDLE_CABLE_JOB_ID(3000, "battery_idle_cable"),
  PERIODIC_WORK_BATTERY_BOUND_CABLE_JOB_ID(3001, "battery_cable"),
  PERIODIC_WORK_BATTERY_BOUND_CRASH_GUARD_JOB_ID(3100, "battery_crash_guard"),
  PERIODIC_WORK_CONNECTIVITY_BOUND_IDLE_CABLE_WIFI_JOB_ID(4000, "connectivity_idle_cable_wifi"),
  PERIODIC_WORK_CONNECTIVITY_BOUND_WIFI_JOB_ID(4001, "connectivity_wifi"),
  PERIODIC_WORK_CONNECTIVITY_BOUND_MOBILE_JOB_ID(4002, "connectivity_metered"),
  PERIODIC_WORK_CONNECTIVITY_BOUND_CRASH_GUARD_JOB_ID(4100, "connectivity_crash_guard"),
  ELIGIBILITY_TOKEN_FETCH_JOB_ID(4200, "eligibility_token_fetch_job_id"),
  ZERO_RATING_SHOW_PENDING_NOTIFICATION(5000, "show_pending_zr_notif"),

  JOB_QUEUE_DEFAULT(5100, "job_queue_default"),

  PHOENIX_SERVICE_JOB_ID(5300, "phoenix"),

  UPDATE_MANAGER(5500, "update_manager"),

  // Connectivity check
  CONNECTIVITY_CHECK_JOB_ID(5600, "connectivity_check"),

  // Offline Install
  OFFLINE_INSTALL_JOB_ID(5700, "offline_install"),

  // Retry failed installs
  INSTALL_RETRY_JOB_ID(5800, "install_retry"),

  // Post-install notifications
  POST_INSTALL_NOTIFICATION_JOB_ID(5900, "post_install_notification");

  /**
   * Upper bound that stays above every assigned ID; the highest entry here is 5900.
   */
  public static final int MAX_VALUE = 50000;

  private final int mJobId;
  private final String mShortJobName;

  JobSchedulerId(int jobId, String shortJobName) {
    mJobId = jobId;
    mShortJobName = shortJobName;
  }

  /** Returns the associated job ID. */
  public int jobId() {
    return mJobId;
  }

  /** Returns the short name of the job. */
  public String shortName() {
    return mShortJobName;
  }

  /** Returns the entry for the provided int id, or absent if there is none. */
  public static Optional<JobSchedulerId> fromInt(int id) {
    // Linear scan over a fresh values() copy on every call. For example, fromInt(1604) gives
    // SCHEDULER_QUEUE_JOB_ID and fromInt(1607) is absent.
    for (JobSchedulerId jobId : JobSchedulerId.values()) {
      if (jobId.jobId() == id) {
        return Optional.of(jobId);
      }
    }
    return Optional.absent();
  }

  /**
   * Returns the name of the entry with the provided int identifier, or {@code defaultName} if
   * there is none.
   */
  public static String name(int id, String defaultName) {
    // Returns the constant's own name: name(5100, d) gives "JOB_QUEUE_DEFAULT", and name(1, d)
    // gives d.
    for (JobSchedulerId jobId : JobSchedulerId.values()) {
      if (jobId.jobId() == id) {
        return jobId.name();
      }
    }
    return defaultName;
  }

  /**
   * Returns the short name of the entry with the provided int identifier, or {@code defaultName}
   * if there is none.
   */
  public static String shortName(int id, String defaultName) {
    // Same scan, but yields the short name: shortName(4002, d) gives "connectivity_metered".
    for (JobSchedulerId jobId : JobSchedulerId.values()) {
      if (jobId.jobId() == id) {
        return jobId.shortName();
      }
    }
    return defaultName;
  }
}
