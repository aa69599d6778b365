/*
 * Decides whether an event name should be logged by asking each filter in two injected sets, and
 * accepts as soon as one filter agrees.
 */
package com.facebook.preloads.platform.support.analytics;

import com.facebook.analytics2.logger.LoggerFilter;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Ultralight;
import com.facebook.inject.InjectorRegistry;
import com.facebook.di.BindingIds;

import java.util.Set;

/** Composite logger filter which delegates {@link LoggerFilter} to multiple filters */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class CompositeLoggerFilter implements LoggerFilter {
    public static final CompositeLoggerFilter create(int _container, InjectionContext _context, Object _arg) {
        return new CompositeLoggerFilter();
    }

    private final Set<LoggerFilter> loggers =
            Ultralight.getSet(BindingIds.LOGGER_FILTERS);

    private final Set<LoggerFilter> extraLoggers =
            InjectorRegistry.getSet(BindingIds.EXTRA_LOGGER_FILTERS);

    @Override
    public boolean shouldLog(String s) {
        // Filters are checked in set iteration order, and checking stops at the first true. If
        // both sets are empty, or no filter accepts, the result is false.
        for (LoggerFilter logger : loggers) {
            if (logger.shouldLog(s)) {
                return true;
            }
        }

        for (LoggerFilter logger : extraLoggers) {
            if (logger.shouldLog(s)) {
                return true;
            }
        }

        return false;
    }

}
