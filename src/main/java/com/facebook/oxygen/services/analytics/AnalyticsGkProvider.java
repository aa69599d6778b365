/*
 * Declares the two gatekeepers that this package reads, services_analytics_gk and
 * services_analytics_log_upload_gk, both with a default of false.
 */
package com.facebook.oxygen.services.analytics;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.preloads.platform.support.gatekeeper.Gatekeeper;
import com.facebook.preloads.platform.support.gatekeeper.GatekeeperProvider;
import com.google.common.collect.ImmutableList;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class AnalyticsGkProvider implements GatekeeperProvider {

    @Override
    public Object get() {
        // Returns the same contents as getGatekeepers(), as a new list built on each call.
        return getGatekeepers();
    }

    public static final AnalyticsGkProvider create(
            int bindingId,
            InjectionContext injectionContext,
            Object configuration) {
        return new AnalyticsGkProvider();
    }

    @Override
    public ImmutableList<Gatekeeper> getGatekeepers() {
        // Because the default is false, analytics stays off until a gatekeeper sync turns it on,
        // unless restricted mode forces it on.
        Gatekeeper analytics = new Gatekeeper("services_analytics_gk", false);
        Gatekeeper logUpload = new Gatekeeper("services_analytics_log_upload_gk", false);
        return ImmutableList.of(analytics, logUpload);
    }
}
