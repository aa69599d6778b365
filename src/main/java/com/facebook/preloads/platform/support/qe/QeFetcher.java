/*
 * Implements a named PeriodicWork that, on each run, triggers the QE sync fetch when the feature
 * gate named by the QE_NAME binding is enabled. I/O failures go first to NetworkExceptionManager
 * and are reported only if it does not handle them; JSON failures are always reported.
 */
package com.facebook.preloads.platform.support.qe;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;
import com.facebook.oxygen.common.network.NetworkExceptionManager;
import com.facebook.oxygen.common.qesync.QeSyncFetcher;
import com.facebook.preloads.platform.common.periodicwork.PeriodicWork;
import com.facebook.preloads.platform.support.gatekeeper.FeatureGates;

import java.io.IOException;

import org.json.JSONException;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class QeFetcher implements PeriodicWork {

  private final InjectProvider<FeatureGates> qeManager = Ultralight.getProvider(BindingIds.FEATURE_GATES);
  private final InjectProvider<ErrorReporter3> errorReporter =
      InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
  private final InjectProvider<QeSyncFetcher> fetcher = Ultralight.getProvider(BindingIds.QE_SYNC_FETCHER);
  private final InjectProvider<String> qeName = Ultralight.getProvider(BindingIds.QE_NAME);
  private final InjectProvider<NetworkExceptionManager> networkExceptionManager =
      Ultralight.getProvider(BindingIds.NETWORK_EXCEPTION_MANAGER);

  public static final QeFetcher create(int i, InjectionContext injectionContext, Object obj) {
    return new QeFetcher();
  }

  @Override
  public String getName() {
    return "QeFetcher";
  }

  private boolean isQeEnabled() {
    // The gate name is resolved from its provider on every run, not captured at construction.
    return qeManager.get().isEnabled(qeName.get());
  }

  @Override
  public void run() throws Exception {
    // With the gate disabled, the run does nothing and reports nothing.
    if (!isQeEnabled()) {
      return;
    }
    try {
      fetcher.get().fetch();
    } catch (IOException e) {
      // A false return means the network exception manager did not handle the exception, so it is
      // reported as QeFetcher_Failed.
      if (!networkExceptionManager.get().handleNetworkException(e)) {
        errorReporter
            .get()
            .report("QeFetcher_Failed", "QeFetcher", e);
      }
    } catch (JSONException e2) {
      // Malformed sync data is always reported; exceptions other than IOException and
      // JSONException propagate out of run.
      errorReporter
          .get()
          .report("QeFetcher_Failed", "QeFetcher", e2);
    }
  }
}
