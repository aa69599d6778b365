/*
 * Describes a task's name, treatment flags and intervals for a scheduler to act on; every member
 * is abstract, so each task states all of them and the class holds no state.
 */
package com.facebook.preloads.platform.common.tasks;

import com.facebook.infer.annotation.Nullsafe;

/**
 * How a repeating background task is to be run: its name, how a scheduler may treat it (repeat,
 * retry, cancel, defer, skip) and its intervals.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class PeriodicTask {
  public abstract String getName();

  public abstract boolean isRepeatable();

  public abstract boolean isRetryable();

  public abstract boolean isCancelable();

  public abstract boolean isDeferrable();

  public abstract boolean isSkippable();

  /** The interval the task was designed for. */
  public abstract long getBaseIntervalMs();

  /** The interval to use now, which configuration may change. */
  public abstract long getIntervalMs();
}
