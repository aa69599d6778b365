/*
 * Forwards client upload events to the audit log, but only while services_analytics_log_upload_gk
 * is on. Otherwise the events are dropped. The gatekeeper is checked on every event, so no state
 * is kept between calls.
 */
package com.facebook.oxygen.services.analytics;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.audit.AuditLogger;
import com.facebook.oxygen.sdk.logging.LogCategory;
import com.facebook.preloads.platform.support.analytics.ClientEventLogger;
import com.facebook.preloads.platform.support.gatekeeper.FeatureGates;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class AnalyticsLogUploadLogger implements ClientEventLogger {

    private final InjectProvider<AuditLogger> logger;

    private final InjectProvider<FeatureGates> gatekeepers;

    public AnalyticsLogUploadLogger() {
        this.logger = Ultralight.getProvider(BindingIds.AUDIT_LOGGER);
        this.gatekeepers = Ultralight.getProvider(BindingIds.FEATURE_GATES);
    }

    public static final AnalyticsLogUploadLogger create(
            int bindingId,
            InjectionContext injectionContext,
            Object configuration) {
        return new AnalyticsLogUploadLogger();
    }

    @Override
    public void logEvent(String event) {
        // A closed gatekeeper makes the call a silent no-op.
        if (!isUploadLoggingEnabled()) {
            return;
        }

        // Each event is written with a fixed tag and the SERVICES category, with the event string
        // as the entry name and the constant value "attempt".
        logger
                .get()
                .log(
                        "OxpAnalyticsUploadLoggerImpl", LogCategory.SERVICES, event, "attempt");
    }

    /**
     * This gatekeeper is separate from AnalyticsGate, so upload logging can be on while analytics
     * is off, and the reverse. Restricted mode does not affect it.
     */
    private boolean isUploadLoggingEnabled() {
        return gatekeepers.get().isEnabled("services_analytics_log_upload_gk");
    }
}
