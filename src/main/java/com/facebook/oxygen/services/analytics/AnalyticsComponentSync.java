package com.facebook.oxygen.services.analytics;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.app.context.provider.AppContextProvider;
import com.facebook.analytics2.logger.legacy.uploader.AlarmBasedUploadService;
import com.facebook.analytics2.logger.legacy.uploader.Analytics2UploadService;
import com.facebook.analytics2.logger.legacy.uploader.HighPriUploadRetryReceiver;
import com.facebook.analytics2.logger.legacy.uploader.LollipopUploadService;
import com.facebook.analytics2.logger.service.LollipopUploadSafeService;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;
import com.facebook.oxygen.common.init.BackgroundInitializer;
import com.facebook.preloads.platform.common.util.text.StringFormatter;
import com.facebook.preloads.platform.support.gatekeeper.GatekeeperChangeListener;
import com.facebook.upload.config.UploadServiceConfig;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.UnmodifiableIterator;

import java.util.Set;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class AnalyticsComponentSync implements BackgroundInitializer, GatekeeperChangeListener {

    private final InjectProvider<AnalyticsGate> gate;

    private final Context context;

    private final InjectProvider<ErrorReporter> errorReporter;

    /**
     * Built once per instance and never rebuilt, so the choice between upload service classes is
     * fixed at construction time.
     */
    private final ImmutableSet<ComponentName> uploadComponents;

    public AnalyticsComponentSync() {
        this.gate = Ultralight.getProvider(BindingIds.ANALYTICS_GATE);
        this.context = AppContextProvider.getAppContext();
        this.errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
        // Only one of Analytics2UploadService or LollipopUploadService goes into the set, chosen
        // by reading the static UploadServiceConfig flag at this moment.
        this.uploadComponents =
                ImmutableSet.of(
                        UploadServiceConfig.useAnalytics2UploadService
                                ? new ComponentName(context, Analytics2UploadService.class)
                                : new ComponentName(context, LollipopUploadService.class),
                        new ComponentName(context, AlarmBasedUploadService.class),
                        new ComponentName(context, HighPriUploadRetryReceiver.class),
                        new ComponentName(context, LollipopUploadSafeService.class));
    }

    public static final AnalyticsComponentSync create(
            int bindingId,
            InjectionContext injectionContext,
            Object configuration) {
        return new AnalyticsComponentSync();
    }

    @Override
    public void initialize() {
        syncComponents();
    }

    @Override
    public void onGatekeeperChanged(Set<String> updatedGatekeepers) {
        // Updates that don't include this gatekeeper leave the components as they are.
        if (updatedGatekeepers.contains("services_analytics_gk")) {
            syncComponents();
        }
    }

    private void syncComponents() {
        // The gate is read again on every sync, so restricted mode or the current gatekeeper value
        // decides the outcome each time.
        if (gate.get().isEnabled()) {
            enableComponents();
        } else {
            disableComponents();
        }
    }

    private void enableComponents() {
        setComponentsEnabled(true);
    }

    private void disableComponents() {
        setComponentsEnabled(false);
    }

    private void setComponentsEnabled(boolean enabled) {
        PackageManager packageManager = context.getPackageManager();
        // With no package manager the sync does nothing and reports nothing.
        if (packageManager == null) {
            return;
        }

        for (UnmodifiableIterator<ComponentName> iter = uploadComponents.iterator(); iter.hasNext(); ) {
            ComponentName component = iter.next();
            try {
                int state = stateFor(enabled);
                // A component still in COMPONENT_ENABLED_STATE_DEFAULT never equals either
                // explicit state, so the first sync always writes it.
                if (packageManager.getComponentEnabledSetting(component) == state) {
                    continue;
                }
                // DONT_KILL_APP lets the app change its own components without the running process
                // being stopped.
                packageManager.setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
                // Reporting happens inside the loop, so each failing component gets its own report
                // and the remaining components are still processed.
                errorReporter
                        .get()
                        .report(
                                "AnalyticsStateSync",
                                StringFormatter.format("failed to set component %s state to %b", component.getClassName(), enabled),
                                e);
            }
        }
    }

    /**
     * Always returns an explicit state and never COMPONENT_ENABLED_STATE_DEFAULT, so the manifest
     * default is overridden once a sync has run.
     */
    private static int stateFor(boolean enabled) {
        return enabled
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }
}
