package com.facebook.oxygen.sdk.exceptions;

import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;

/**
 * Implementation of {@link ExceptionLogger} using {@link ErrorReporter3}
 */
class ErrorReporterLogger implements ExceptionLogger {

    /** The actual error reporter **/
    final ErrorReporter3 errorReporter;

    ErrorReporterLogger(ErrorReporter3 errorReporter) {
        this.errorReporter = errorReporter;
    }

    /**
     * Log the exception given
     *
     * @param message context message
     * @param t the thrown exception
     */
    @Override
    public void log(String message, Throwable t) {
        // The message and throwable are passed through unchanged, and the reporter's own failures
        // propagate to the caller.
        errorReporter.report(message, t);
    }
}
