/*
 * Single boolean check per error, given its category, message and cause.
 */
package com.facebook.rti.common.util;

/** Decides whether an error the push code hit goes on to the error reporter. */
public interface ErrorInterceptor {
  boolean shouldReport(String category, String message, Throwable cause);
}
