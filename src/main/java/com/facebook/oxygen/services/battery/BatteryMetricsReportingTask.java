/*
 * Periodic task for battery metrics reporting, marked repeatable, retryable, cancelable,
 * deferrable and skippable. Its interval is read on every getIntervalMs call from the mobile
 * config flush interval, falling back to five minutes when that value is not positive.
 */
package com.facebook.oxygen.services.battery;

import app.flags.PollFlags;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.Ultralight;
import com.facebook.preloads.platform.common.tasks.PeriodicTask;
import com.facebook.preloads.platform.support.mobileconfig.MobileConfigValues;

import java.util.concurrent.TimeUnit;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class BatteryMetricsReportingTask extends PeriodicTask {
  public static final BatteryMetricsReportingTask provideBatteryMetricsTask(
      int unusedInstanceKey, InjectionContext unusedInjectionContext, Object unused) {
    return new BatteryMetricsReportingTask();
  }

  /**
   * Five minutes, 300000 ms, used only when the configured interval is zero or negative.
   */
  private static final long defaultIntervalMs = TimeUnit.MINUTES.toMillis(5);
  private final InjectProvider<MobileConfigValues> reportingConfigProvider =
      Ultralight.getProvider(BindingIds.MOBILE_CONFIG_VALUES);

  BatteryMetricsReportingTask() {}

  @Override
  public String getName() {
    return "services_battery_metrics_reporting";
  }

  @Override
  public boolean isRepeatable() {
    return true;
  }

  @Override
  public boolean isRetryable() {
    return true;
  }

  @Override
  public boolean isCancelable() {
    return true;
  }

  @Override
  public boolean isDeferrable() {
    return true;
  }

  @Override
  public boolean isSkippable() {
    return true;
  }

  @Override
  public long getBaseIntervalMs() {
    // Fixed at 30 minutes, 1800000 ms, independent of the config value.
    return TimeUnit.MINUTES.toMillis(30);
  }

  @Override
  public long getIntervalMs() {
    // Example: a value of 0 or -1 yields 300000; a value of 600000 is returned as is.
    final long intervalMs = PollFlags.getFlushIntervalMs(reportingConfigProvider.get());
    return intervalMs <= 0 ? defaultIntervalMs : intervalMs;
  }
}
