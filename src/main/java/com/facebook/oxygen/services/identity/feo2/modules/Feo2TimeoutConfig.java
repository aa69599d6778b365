/*
 * Supplies fixed FeO2 time budget values: a three-second start time and a ten-second deadline.
 */
package com.facebook.oxygen.services.identity.feo2.modules;

import java.time.Duration;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.mobileidservices.feo2.support.TimeBudget;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class Feo2TimeoutConfig implements TimeBudget {
  public static final Feo2TimeoutConfig createInstance(
      int id, InjectionContext injectionContext, Object extra) {
    return new Feo2TimeoutConfig();
  }

  @Override
  public Duration getStartTime() {
    return Duration.ofSeconds(3L);
  }

  @Override
  public Duration getDeadline() {
    return Duration.ofSeconds(10L);
  }

  @Override
  public boolean isAvailable() {
    // Returns false unconditionally, whatever the durations above are.
    return false;
  }
}
