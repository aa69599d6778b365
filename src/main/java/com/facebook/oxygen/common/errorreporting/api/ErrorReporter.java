/*
 * Implements every reporting method of the reporter's interfaces through two abstract ones,
 * report(ErrorReport) and putCustomData. The aliases collapse in steps: reportMessage goes to
 * report(category, message); reportError, logError and error go to report(category, message,
 * cause); reportException goes to report(category, cause); reportThrowable goes to the priority
 * overload; reportSoftError goes to softReport. Only two things vary in the built report. One is
 * the message, which is taken from the cause when none is given. The other is the soft flag, set
 * by softReport and by a priority at or above SOFT_PRIORITY.
 */
package com.facebook.oxygen.common.errorreporting.api;

import com.facebook.acra.CustomReportDataSupplier;
import com.facebook.debug.logging.DebugLog;
import com.facebook.oxygen.common.errorreporting.soft.SoftErrorReporter;

import javax.annotation.Nullable;

/**
 * Base of every error reporter: each call is turned into one {@link ErrorReport} and handed to
 * {@link #report(ErrorReport)}.
 */
public abstract class ErrorReporter
    implements ErrorReporter3,
        com.facebook.oxygen.common.errorreporting.reporter.ErrorReporter,
        com.facebook.oxygen.common.errorreporting.reporter.ErrorReporter3,
        com.facebook.oxygen.common.errorreporting.core.ErrorReporter,
        com.facebook.oxygen.common.errorreporting.core.OxpErrorReporter,
        SoftErrorReporter {

  /**
   * Every report built here ends in this method, so a subclass decides here alone where each
   * report goes.
   */
  public abstract void report(ErrorReport report);

  @Override
  public abstract void putCustomData(String key, CustomReportDataSupplier value);

  @Override
  public void setCustomDataSupplier(String key, CustomReportDataSupplier value) {
    putCustomData(key, value);
  }

  @Override
  public void report(String category, String message) {
    report(new ErrorReport(category, message, null, false));
  }

  @Override
  public void report(String category, Throwable cause) {
    // cause must not be null, as getMessage is called on it; a cause without a message gives the
    // text "null", not a null message.
    report(new ErrorReport(category, String.valueOf(cause.getMessage()), cause, false));
  }

  @Override
  public void report(String category, String message, @Nullable Throwable cause) {
    report(new ErrorReport(category, message, cause, false));
  }

  @Override
  public void report(String category, String message, @Nullable Throwable cause, int priority) {
    // With SOFT_PRIORITY at 10, priorities 10 and 15 give soft reports, while 9 or 0 give ordinary
    // ones.
    report(new ErrorReport(category, message, cause, priority >= SOFT_PRIORITY));
  }

  @Override
  public void reportMessage(String category, String message) {
    report(category, message);
  }

  @Override
  public void reportError(String category, String message, @Nullable Throwable cause) {
    report(category, message, cause);
  }

  @Override
  public void reportException(String category, Throwable cause) {
    report(category, cause);
  }

  @Override
  public void reportThrowable(String category, Throwable cause, int priority) {
    report(category, String.valueOf(cause.getMessage()), cause, priority);
  }

  @Override
  public void softReport(String category, String message) {
    // true here is the same soft flag that the priority overload sets for a high priority.
    report(new ErrorReport(category, message, null, true));
  }

  @Override
  public void softReport(String category, String message, @Nullable Throwable cause) {
    report(new ErrorReport(category, message, cause, true));
  }

  @Override
  public void reportSoftError(String category, String message, @Nullable Throwable cause) {
    softReport(category, message, cause);
  }

  @Override
  public void logError(String category, String message, @Nullable Throwable cause) {
    report(category, message, cause);
  }

  /** Info and debug lines go to the log only; they are no reports. */
  public void info(String category, String message) {
    DebugLog.info(category, message);
  }

  public void debug(String category, String message) {
    DebugLog.debug(category, message);
  }

  public void error(String category, String message, @Nullable Throwable cause) {
    report(category, message, cause);
  }
}
