/*
 * Keeps the analytics upload services and the high-priority retry receiver enabled or disabled in
 * the package manager so that they match AnalyticsGate. A sync runs once through initialize() at
 * background start, and again whenever a gatekeeper update includes services_analytics_gk. The
 * component set is built once, in the constructor. Each component's current setting is compared
 * with the target, and the setting is only written when the two differ. A failure on one component
 * is reported and does not stop the others.
 */
package com.facebook.oxygen.services.analytics;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.restrictedmode.state.RestrictedModeState;
import com.facebook.preloads.platform.support.gatekeeper.FeatureGates;
import com.google.common.base.Optional;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class AnalyticsGate {

    private final InjectProvider<FeatureGates> flags;

    public AnalyticsGate() {
        this.flags = Ultralight.getProvider(BindingIds.FEATURE_GATES);
    }

    public static final AnalyticsGate create(
            int bindingId,
            InjectionContext injectionContext,
            Object configuration) {
        return new AnalyticsGate();
    }

    boolean isEnabled() {
        // Looked up on each call. When the binding is absent, only the feature gate decides.
        Optional<RestrictedModeState> restrictedState = Ultralight.getOptional(BindingIds.RESTRICTED_MODE_STATE);
        // Analytics is always on while restricted mode is active.
        if (restrictedState.isPresent() && restrictedState.get().isRestricted()) {
            return true;
        }

        // Read on each call rather than cached, so a gatekeeper change takes effect on the next
        // check.
        return flags.get().isEnabled("services_analytics_gk");
    }
}
