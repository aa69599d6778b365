package com.facebook.oxygen.common.initflow;

import com.facebook.oxygen.common.init.ForegroundInitializer;

/**
 * An observer which observes the stages and tasks for a High priority initialization phase.
 *
 * <p>The tasks of this phase are foregroundInitializers.
 */
public interface HighPriInitObserver {
  /** Called at the beginning of the phase. */
  void startHighPriPhase();

  /** Called when a foregroundInitializer task starts. */
  void startHighPriTask(ForegroundInitializer task);

  /** Called when a foregroundInitializer task completes. */
  void completeHighPriTask(ForegroundInitializer task);

  /** Called at the end of the phase. */
  void completeHighPriPhase();
}
