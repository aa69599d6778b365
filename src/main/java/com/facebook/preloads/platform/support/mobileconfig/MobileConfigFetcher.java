/*
 * Periodic work that syncs configs from the server when the fetch gate is enabled. An IOException
 * goes first to the network exception manager and reaches the error reporter only when the manager
 * does not handle it. A JSONException is always reported. Both exception types are caught here, so
 * neither escapes run.
 */
package com.facebook.preloads.platform.support.mobileconfig;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.reporter.ErrorReporter;
import com.facebook.oxygen.common.network.NetworkExceptionManager;
import com.facebook.preloads.platform.common.periodicwork.PeriodicWork;

import java.io.IOException;

import org.json.JSONException;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class MobileConfigFetcher implements PeriodicWork {
    private final InjectProvider<ErrorReporter> errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
    private final InjectProvider<FetchGate> fetchGate = Ultralight.getProvider(BindingIds.FETCH_GATE);
    private final InjectProvider<NetworkExceptionManager> networkExceptionManager = Ultralight.getProvider(BindingIds.NETWORK_EXCEPTION_MANAGER);
    private final InjectProvider<MobileConfigSyncer> syncer = InjectorRegistry.getProvider(BindingIds.MOBILE_CONFIG_SYNCER);

    public static final MobileConfigFetcher createInstance(int unused, InjectionContext unused2, Object unused3) {
        return new MobileConfigFetcher();
    }

    @Override
    public String getName() {
        // Fixed name this job reports through PeriodicWork.
        return "MobileConfigFetcher";
    }

    @Override
    public void run() throws Exception {
        // When the gate is off, run returns without touching the syncer.
        if (this.fetchGate.get().isEnabled()) {
            try {
                // The boolean result of sync is not used here.
                this.syncer.get().sync();
            } catch (IOException e) {
                // A true return means the manager has dealt with the exception, so it is not
                // reported a second time.
                if (!this.networkExceptionManager.get().handleNetworkException(e)) {
                    this.errorReporter.get().report("MC_FETCH_FAILED", "MobileConfigFetcher", e);
                }
            } catch (JSONException e2) {
                this.errorReporter.get().report("MC_FETCH_FAILED", "MobileConfigFetcher", e2);
            }
        }
    }
}
