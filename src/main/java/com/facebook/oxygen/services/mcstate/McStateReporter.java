/*
 * Periodic work that runs only when the "services_mc_state_reporting_enabled" gate is on. It
 * builds a config snapshot and hands it to McStateLogger as the state, with no extras. Failures
 * while logging are caught and sent as soft errors.
 */
package com.facebook.oxygen.services.mcstate;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;
import com.facebook.oxygen.common.params.Params;
import com.facebook.preloads.platform.common.periodicwork.PeriodicWork;
import com.facebook.preloads.platform.support.gatekeeper.FeatureGates;
import com.facebook.preloads.platform.support.mobileconfig.MobileConfigSnapshotProvider;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class McStateReporter implements PeriodicWork {

  private final InjectProvider<ErrorReporter3> errorReporter =
      InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);

  private final InjectProvider<MobileConfigSnapshotProvider> stateSource =
      Ultralight.getProvider(BindingIds.MOBILE_CONFIG_SNAPSHOT_PROVIDER);

  private final InjectProvider<McStateLogger> stateLogger =
      Ultralight.getProvider(BindingIds.MC_STATE_LOGGER);

  private final InjectProvider<FeatureGates> gatekeeper =
      Ultralight.getProvider(BindingIds.FEATURE_GATES);

  public static final McStateReporter create(
      int i, InjectionContext o, Object o2) {
    return new McStateReporter();
  }

  @Override
  public void run() {
    reportIfEnabled();
  }

  private void reportIfEnabled() {
    if (!isEnabled()) {
      return;
    }
    // Building the snapshot is not covered by the catch in reportState; only failures inside the
    // logging call become soft errors.
    reportState(stateSource.get().buildSnapshot());
  }

  private boolean isEnabled() {
    // The gate is queried on every run, so a change to it takes effect on the next run.
    return gatekeeper.get().isEnabled("services_mc_state_reporting_enabled");
  }

  private void reportState(Params params) {
    try {
      // Catching Throwable covers Errors as well as exceptions, so any failure thrown while
      // logging becomes a soft report.
      stateLogger.get().logReport(params, null);
    } catch (Throwable t) {
      errorReporter.get().softReport("McStateReporter", "Failed to log MC state", t);
    }
  }

  @Override
  public String getName() {
    // Fixed name, the same string used as the soft-error tag.
    return "McStateReporter";
  }
}
