/*
 * Binding factories for the analytics service. The event logger is a no-op, the secret is taken
 * from the platform helper, and the sampling config source is taken from its own binding. Each
 * create method ignores its binding id, context and configuration and delegates to a static
 * helper.
 */
package com.facebook.oxygen.services.analytics;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.component.service.EventLogger;
import com.facebook.preloads.platform.common.helper.PlatformHelper;
import com.facebook.preloads.platform.common.secret.Secret;
import com.facebook.streaming.SamplingConfigSource;

/** Defines factory methods used to create components needed by the service. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class ServiceFactories {

    public static final EventLogger createService(
            int bindingId,
            InjectionContext injectionContext,
            Object configuration) {
        // Every call returns a new logger that discards all events.
        return createNoOpService();
    }

    public static final Secret createPlatformDelegate(
            int bindingId,
            InjectionContext injectionContext,
            Object configuration) {
        return providePlatformDelegate();
    }

    /**
     * Resolves through the SAMPLING_CONFIG_SOURCE binding rather than constructing an object here.
     */
    public static final SamplingConfigSource createLogSink(
            int bindingId,
            InjectionContext injectionContext,
            Object configuration) {
        return provideLogSink();
    }

    static SamplingConfigSource provideLogSink() {
        // The cast throws ClassCastException if the object bound to SAMPLING_CONFIG_SOURCE is not
        // a SamplingConfigSource.
        return (SamplingConfigSource) Ultralight.getProvider(BindingIds.SAMPLING_CONFIG_SOURCE).get();
    }

    public static Secret providePlatformDelegate() {
        // The secret is read from the bound PlatformHelper on each call and is not stored here.
        return ((PlatformHelper) Ultralight.get(BindingIds.PLATFORM_HELPER)).getSecret();
    }

    public static EventLogger createNoOpService() {
        // All six arguments are ignored, and nothing is logged or stored.
        return (tag, code, timestamp, message, flags, extra) -> {
        };
    }
}
