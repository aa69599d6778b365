/*
 * Supplies the event-streaming sampling configuration, turning every event on or off together
 * according to AnalyticsGate.
 */
package com.facebook.oxygen.services.analytics;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.Ultralight;
import com.facebook.streaming.SamplingConfig;
import com.facebook.streaming.SamplingConfigSource;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class AnalyticsLogLevelProvider implements SamplingConfigSource {

    private final InjectProvider<AnalyticsGate> gate;

    public AnalyticsLogLevelProvider() {
        this.gate = Ultralight.getProvider(BindingIds.ANALYTICS_GATE);
    }

    public static final AnalyticsLogLevelProvider create(
            int bindingId,
            InjectionContext injectionContext,
            Object configuration) {
        return new AnalyticsLogLevelProvider();
    }

    @Override
    public SamplingConfig getSamplingConfig(String eventName) {
        // eventName plays no part: each event gets the same answer. The gate is evaluated on every
        // call, so a change in restricted mode or in the gatekeeper applies from the next event
        // onward.
        return gate.get().isEnabled() ? SamplingConfig.enabled() : SamplingConfig.disabled();
    }
}
