package com.facebook.mobileidservices.feo2.support;

import java.time.Duration;

/**
 * Configuration values used by FeO2.
 */
public interface TimeBudget {
  Duration getStartTime();

  Duration getDeadline();

  /**
   * CallerInfoProvider uses this to choose between extended and basic caller resolution.
   */
  boolean isAvailable();
}
