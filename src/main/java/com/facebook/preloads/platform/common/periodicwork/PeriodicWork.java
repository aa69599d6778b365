package com.facebook.preloads.platform.common.periodicwork;

/**
 * One task of a periodic work queue. Which queue (battery- or connectivity-bound) a task runs in
 * is decided by the set it is bound into; PeriodicWorkQueuesManager runs each queue in turn.
 */
public interface PeriodicWork {
  /** Name used in logs, crash reports and analytics. */
  String getName();

  /** Does the work; a throw is reported as a crash of this task and the queue goes on. */
  void run() throws Exception;
}
