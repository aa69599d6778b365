/*
 * Supplies a factory method that ignores all three arguments and returns a new, field-less
 * instance on each call.
 */
package com.facebook.preloads.platform.support.analytics.core;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

@Nullsafe(Nullsafe.Mode.LOCAL)
public final class AnalyticsFactory {
    public static final AnalyticsFactory createInstance(int unused, InjectionContext unused2, Object unused3) {
        return new AnalyticsFactory();
    }
}
