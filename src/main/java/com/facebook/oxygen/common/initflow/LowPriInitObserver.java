package com.facebook.oxygen.common.initflow;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.init.BackgroundInitializer;

/**
 * An observer which observes the stages and tasks for a Low priority initialization phase.
 *
 * <p>The tasks of this phase are backgroundInitializers.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public interface LowPriInitObserver {
  /** Called when a backgroundInitializer task starts. */
  void startLowPriTask(BackgroundInitializer task);

  /** Called at the beginning of the lopri phase. */
  void startLowPriPhase();

  /** Called when a backgroundInitializer task completes. */
  void completeLowPriTask(BackgroundInitializer task);

  /** Called at the end of the lopri phase. */
  void completeLowPriPhase();
}
