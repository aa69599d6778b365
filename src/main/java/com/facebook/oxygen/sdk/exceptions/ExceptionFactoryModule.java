package com.facebook.oxygen.sdk.exceptions;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.di.BindingIds;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;

/**
 * Module for creating {@link IpcExceptionFactory} objects
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class ExceptionFactoryModule {

    /**
     * Provide an {@link IpcExceptionFactory} instance
     *
     * @param invocationContextType unused
     * @param invocationContextScope unused
     * @param FIELD unused
     *
     * @return an {@link IpcExceptionFactory}
     */
    public static final IpcExceptionFactory provideIpcExceptionFactory(
            @SuppressWarnings("unused") final int invocationContextType,
            @SuppressWarnings("unused") final InjectionContext invocationContextScope,
            @SuppressWarnings("unused") final Object FIELD) {
        // All three arguments are ignored, and each call builds a new factory.
        return createIpcExceptionFactory();
    }

    /**
     * Provide an {@link ExceptionLogger} instance
     *
     * @param invocationContextType unused
     * @param invocationContextScope unused
     * @param FIELD unused
     *
     * @return an {@link ExceptionLogger}
     */
    public static final ExceptionLogger provideExceptionLogger(
            @SuppressWarnings("unused") final int invocationContextType,
            @SuppressWarnings("unused") final InjectionContext invocationContextScope,
            @SuppressWarnings("unused") final Object FIELD) {
        return createExceptionLogger();
    }

    static ExceptionLogger createExceptionLogger() {
        // This throws ClassCastException if the ERROR_REPORTER binding holds some other type.
        ErrorReporter3 errorReporter =
                (ErrorReporter3) InjectorRegistry.getById(BindingIds.ERROR_REPORTER);

        return new ErrorReporterLogger(errorReporter);
    }

    static IpcExceptionFactory createIpcExceptionFactory() {
        // The logger comes from the EXCEPTION_LOGGER binding rather than from
        // createExceptionLogger(), so whatever is bound there is what the factory uses.
        ExceptionLogger logger =
                (ExceptionLogger) InjectorRegistry.getById(BindingIds.EXCEPTION_LOGGER);

        return new IpcExceptionFactory(logger);
    }
}
