package com.facebook.oxygen.common.errorreporting.core;

/** Another name of the app's error reporter; see {@link com.facebook.oxygen.common.errorreporting.api.ErrorReporter3}. */
public interface OxpErrorReporter extends com.facebook.oxygen.common.errorreporting.api.ErrorReporter3 {
}
