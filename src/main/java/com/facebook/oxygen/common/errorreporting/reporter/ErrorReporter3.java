package com.facebook.oxygen.common.errorreporting.reporter;

/** Another name of the app's error reporter; see {@link com.facebook.oxygen.common.errorreporting.api.ErrorReporter3}. */
public interface ErrorReporter3 extends com.facebook.oxygen.common.errorreporting.api.ErrorReporter3, com.facebook.oxygen.common.errorreporting.logging.ErrorLogger {
}
