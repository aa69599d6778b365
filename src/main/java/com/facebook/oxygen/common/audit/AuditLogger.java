package com.facebook.oxygen.common.audit;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.optimization.annotations.DoNotOptimize;
import com.facebook.oxygen.common.errorreporting.logging.ErrorLogger;
import com.facebook.oxygen.common.verification.caller.TrustedCallerInfo;
import com.facebook.preloads.platform.common.validation.PathValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class AuditLogger {
  private final AuditStorage storage;
  private final ErrorLogger errorReporter;

  public AuditLogger(AuditStorage storage, ErrorLogger errorReporter) {
    this.storage = storage;
    this.errorReporter = errorReporter;
  }

  public void logWithCaller(
      String op, TrustedCallerInfo caller, String account, String operation) {
    // A null caller is logged as unknown_caller.
    logWithCallers(op, caller == null ? null : caller.packageNames, account, operation);
  }

  public void logWithCallers(
      String op, Set<String> packageNames, String account, String operation) {
    // A null or empty package set is logged as unknown_caller.
    log(
        op,
        (packageNames == null || packageNames.isEmpty())
            ? "unknown_caller"
            : selectCallerName(packageNames),
        account,
        operation);
  }

  /**
   * Logs a particular operation with associated caller information.
   *
   * @param op Meaningful name of the counter operation
   * @param caller The name of the caller
   */
  @SuppressLint("CatchGeneralException")
  public void log(String op, String caller, String account, String operation) {
    // Any exception is logged here instead of thrown, so an audit failure does not propagate to
    // the caller.
    try {
      String key = buildCounterName(op, caller, account, operation);
      // A key failing PathValidator is reported and not counted.
      if (!PathValidator.isValid(key)) {
        errorReporter.logError("AuditLogger", "Invalid counter name '" + key + "'", null);
        return;
      }
      storage.increment(key, 1);
    } catch (Exception e) {
      errorReporter.logError("AuditLogger", "Exception when reporting audit data", e);
    }
  }

  /**
   * Picks the alphabetically smallest name, so the same set always maps to the same counter. For
   * example, {b.app, a.app} gives a.app.
   */
  private String selectCallerName(Set<String> names) {
    // Choose alphabetically smallest package name as a package name to report
    try {
      if (names.isEmpty()) {
        return "unknown_caller";
      }

      final List<String> callerList = new ArrayList<>(names);
      Collections.sort(callerList);
      return callerList.get(0);
    } catch (NullPointerException e) {
      errorReporter.logError(
          "AuditLogger", "TrustedCallerInfo.packageNames has null elements", e);
      return "unknown_caller";
    }
  }

  /**
   * Builds full counter name.
   *
   * @param op Meaningful name of the counter operation
   * @param caller The name of the caller
   * @return A complete path to be used in storage (denoted as 'Key')
   */
  private static String buildCounterName(
      String op, String caller, String account, String operation) {
    // Example: op "read", caller "com.x", an empty account and operation "get" give
    // /read/com.x/unknown_method/get.
    return "/"
        + op
        + "/"
        + (TextUtils.isEmpty(caller) ? "unknown_caller" : caller)
        + "/"
        + (TextUtils.isEmpty(account) ? "unknown_method" : account)
        + "/"
        + operation;
  }

  /** Commits current counters to storage. */
  @DoNotOptimize
  public void commit() {
    // Forces pending counter writes to complete synchronously.
    storage.flush();
  }
}
