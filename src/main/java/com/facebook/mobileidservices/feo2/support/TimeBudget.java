package com.facebook.mobileidservices.feo2.support;

import com.facebook.common.time.g;

/**
 * Configuration values used by FeO2.
 */
public interface TimeBudget {
  g getStartTime();

  g getDeadline();

  /**
   * CallerInfoProvider uses this to choose between extended and basic caller resolution.
   */
  boolean isAvailable();
}
