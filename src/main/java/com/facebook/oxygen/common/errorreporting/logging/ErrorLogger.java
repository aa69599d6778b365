package com.facebook.oxygen.common.errorreporting.logging;

/**
 * Logs an error with a tag, a message and the throwable that caused it.
 */
public interface ErrorLogger {
  /**
   * The throwable comes last here, unlike DebugLog.logError, which takes it second.
   */
  void logError(String tag, String message, Throwable throwable);
}
