package com.facebook.oxygen.common.initflow;

import com.facebook.infer.annotation.Nullsafe;

/**
 * An observer which observes the overall init state.
 *
 * @see HighPriInitObserver for observing the hi-pri phase.
 * @see LowPriInitObserver for observing the low-pri phase.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public interface InitStateObserver {
  /** Called at the beginning of an init sequence */
  void onInitStarted();

  /** Called at the end of an init sequence */
  void onInitComplete();
}
