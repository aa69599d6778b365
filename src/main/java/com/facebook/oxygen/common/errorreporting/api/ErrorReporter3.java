/*
 * Declares the reporting calls shared by every name of the reporter: report overloads with an
 * optional cause or priority, their longer-named aliases, soft reports, and two ways to register a
 * CustomReportDataSupplier under a key. Nothing here builds a report; the abstract ErrorReporter
 * class routes all of them to one report method.
 */
package com.facebook.oxygen.common.errorreporting.api;

import com.facebook.acra.CustomReportDataSupplier;

import javax.annotation.Nullable;

/**
 * The error reporter's calls. The same reporter (bound to ERROR_REPORTER) is used under several
 * names ({@link ErrorReporter}, reporter.ErrorReporter/ErrorReporter3, core.ErrorReporter,
 * core.OxpErrorReporter); all of them extend this interface and {@link ErrorReporter} implements
 * them all. A priority of {@link #SOFT_PRIORITY} or more marks a soft report.
 */
public interface ErrorReporter3 {
  /**
   * Compared with >=, so 10 itself already counts as soft.
   */
  int SOFT_PRIORITY = 10;

  void report(String category, String message);

  void report(String category, Throwable cause);

  void report(String category, String message, @Nullable Throwable cause);

  void report(String category, String message, @Nullable Throwable cause, int priority);

  void reportMessage(String category, String message);

  void reportError(String category, String message, @Nullable Throwable cause);

  void reportException(String category, Throwable cause);

  void reportThrowable(String category, Throwable cause, int priority);

  void softReport(String category, String message);

  void softReport(String category, String message, @Nullable Throwable cause);

  void logError(String category, String message, @Nullable Throwable cause);

  /**
   * In ErrorReporter, setCustomDataSupplier below only forwards to this method.
   */
  void putCustomData(String key, CustomReportDataSupplier value);

  void setCustomDataSupplier(String key, CustomReportDataSupplier value);
}
