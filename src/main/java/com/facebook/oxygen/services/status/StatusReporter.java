/*
 * Periodic job that asks PeriodicStatusLogger to send its status event while
 * services_periodic_status_reporter_gk is on. run delegates to reportStatus, which checks the
 * gate, writes a debug log line and calls the logger. Any Exception from the logger goes to the
 * error reporter instead of leaving run. StatusReporterGatekeeper declares that gatekeeper with
 * the value false.
 */
package com.facebook.oxygen.services.status;

import com.facebook.debug.logging.DebugLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.reporter.ErrorReporter3;
import com.facebook.preloads.platform.common.periodicwork.PeriodicWork;
import com.facebook.preloads.platform.support.gatekeeper.FeatureGates;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class StatusReporter implements PeriodicWork {

  @Override
  public void run() {
    reportStatus();
  }

  @Override
  public String getName() {
    return "StatusReporter";
  }

  public static final StatusReporter create(
      int unused,
      com.facebook.inject.InjectionContext context,
      Object unused2) {
    return new StatusReporter();
  }

  private final InjectProvider<PeriodicStatusLogger> periodicStatusLogger;
  private final InjectProvider<FeatureGates> gatekeepers;
  private final InjectProvider<ErrorReporter3> errorReporter;


  public StatusReporter() {
    this.periodicStatusLogger = Ultralight.getProvider(BindingIds.PERIODIC_STATUS_LOGGER);
    this.gatekeepers = Ultralight.getProvider(BindingIds.FEATURE_GATES);
    this.errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
  }

  private void reportStatus() {
    // The gate is queried on every run rather than cached in this object.
    if (!gatekeepers.get().isEnabled("services_periodic_status_reporter_gk")) {
      // Nothing to report while the gatekeeper is off
      return;
    }

    DebugLog.log("StatusReporter", "logged from StatusReporter!");

    // Only Exception is caught, so an Error thrown by the logger still leaves run.
    try {
      periodicStatusLogger.get().reportPeriodicStatus();
    } catch (Exception e) {
      errorReporter.get().report(
          "StatusReporter", "could not report periodic event", e);
    }
  }
}
