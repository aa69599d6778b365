/*
 * Each public method fixes a level and either passes the message straight to print or first goes
 * through printFormat. print then picks the implementation's method for that level and the
 * presence of a Throwable. Only printFormat checks the level itself; plain messages leave that
 * check to the implementation.
 */
package com.facebook.debug.logging;

import android.util.Log;

import com.facebook.common.logging.LoggingDelegate;

import java.util.Locale;

/**
 * The app's static log front: every call goes, by its level, to the current log implementation
 * (DefaultLogger until setLogImpl replaces it). Each name stands for one level: v/verbose,
 * d/debug/log/logFormat/logMessage, i/info, w/warn/warning/logWarning,
 * e/error/exception/logError/logException/logThrowable/logFormatted, and logCritical (assert).
 * Formats are applied only when the level is loggable.
 */
public final class DebugLog {

  /**
   * Volatile, so a replacement made by setLogImpl on one thread is used by later calls on every
   * thread.
   */
  private static volatile LoggingDelegate logImpl = DefaultLogger.getReporter();

  private DebugLog() {
  }

  /**
   * Later calls go to the new implementation; passing null makes every later logging call throw
   * NullPointerException.
   */
  public static void setLogImpl(LoggingDelegate impl) {
    logImpl = impl;
  }

  /**
   * Sets the level on the current implementation only; an implementation installed afterwards
   * keeps its own level.
   */
  public static void setMinimumLogLevel(int level) {
    logImpl.setMinimumLoggingLevel(level);
  }

  public static boolean isLoggable(int level) {
    return logImpl.isLoggable(level);
  }

  /** Hands a message at the given priority to the implementation unchanged. */
  public static void println(int priority, String tag, String msg) {
    // Bypasses print's level switch, so any priority, even one print would not recognise, reaches
    // the implementation's log as given.
    logImpl.log(priority, tag, msg);
  }

  private static void printFormat(
      int level, String tag, Throwable tr, String format, Object... args) {
    // The level check comes before String.format, so a disabled level costs no formatting, and a
    // bad format string throws only when that level is enabled.
    if (logImpl.isLoggable(level)) {
      // Locale.US keeps output the same on every device: "%.1f" with 1.5 gives "1.5", never "1,5".
      print(level, tag, String.format(Locale.US, format, args), tr);
    }
  }

  private static void print(int level, String tag, String msg, Throwable tr) {
    // Read once, so a single message goes entirely to one implementation even if setLogImpl runs
    // at the same time.
    LoggingDelegate impl = logImpl;
    switch (level) {
      case Log.VERBOSE:
        if (tr == null) impl.v(tag, msg); else impl.v(tag, msg, tr);
        break;
      case Log.DEBUG:
        if (tr == null) impl.d(tag, msg); else impl.d(tag, msg, tr);
        break;
      case Log.INFO:
        if (tr == null) impl.i(tag, msg); else impl.i(tag, msg, tr);
        break;
      case Log.WARN:
        if (tr == null) impl.w(tag, msg); else impl.w(tag, msg, tr);
        break;
      case Log.ERROR:
        if (tr == null) impl.e(tag, msg); else impl.e(tag, msg, tr);
        break;
      // Takes ASSERT and any unrecognised level: logCritical's ASSERT ends here, and so would a
      // level of 42.
      default:
        if (tr == null) impl.wtf(tag, msg); else impl.wtf(tag, msg, tr);
        break;
    }
  }

  public static void v(String tag, String format, Object... args) {
    printFormat(Log.VERBOSE, tag, null, format, args);
  }

  public static void verbose(String tag, String format, Object... args) {
    printFormat(Log.VERBOSE, tag, null, format, args);
  }

  /**
   * A plain message is passed through unformatted, so a '%' in it is printed as is; Java picks
   * this overload over the varargs one when no arguments follow.
   */
  public static void d(String tag, String msg) {
    print(Log.DEBUG, tag, msg, null);
  }

  /**
   * For d(tag, msg, throwable), Java prefers this fixed-arity overload, so the Throwable is logged
   * as a stack trace instead of being used as a format argument.
   */
  public static void d(String tag, String msg, Throwable tr) {
    print(Log.DEBUG, tag, msg, tr);
  }

  public static void d(String tag, String format, Object... args) {
    printFormat(Log.DEBUG, tag, null, format, args);
  }

  /**
   * The Throwable comes first here, which keeps this overload distinct from d(String, String,
   * Object...).
   */
  public static void d(String tag, Throwable tr, String format, Object... args) {
    printFormat(Log.DEBUG, tag, tr, format, args);
  }

  public static void debug(String tag, String msg) {
    print(Log.DEBUG, tag, msg, null);
  }

  public static void debug(String tag, String msg, Throwable tr) {
    print(Log.DEBUG, tag, msg, tr);
  }

  public static void debug(String tag, String format, Object... args) {
    printFormat(Log.DEBUG, tag, null, format, args);
  }

  public static void debug(String tag, Throwable tr, String format, Object... args) {
    printFormat(Log.DEBUG, tag, tr, format, args);
  }

  /**
   * log and logMessage are further names for DEBUG, with the same plain and format forms as d.
   */
  public static void log(String tag, String msg) {
    print(Log.DEBUG, tag, msg, null);
  }

  public static void log(String tag, String format, Object... args) {
    printFormat(Log.DEBUG, tag, null, format, args);
  }

  public static void logFormat(String tag, String format, Object... args) {
    printFormat(Log.DEBUG, tag, null, format, args);
  }

  public static void logMessage(String tag, String msg) {
    print(Log.DEBUG, tag, msg, null);
  }

  public static void logMessage(String tag, String format, Object... args) {
    printFormat(Log.DEBUG, tag, null, format, args);
  }

  /**
   * INFO has no Throwable-first format form; info(tag, msg, tr) is its only way to log a stack
   * trace.
   */
  public static void i(String tag, String msg) {
    print(Log.INFO, tag, msg, null);
  }

  public static void info(String tag, String msg) {
    print(Log.INFO, tag, msg, null);
  }

  public static void info(String tag, String msg, Throwable tr) {
    print(Log.INFO, tag, msg, tr);
  }

  public static void info(String tag, String format, Object... args) {
    printFormat(Log.INFO, tag, null, format, args);
  }

  public static void warn(String tag, String msg) {
    print(Log.WARN, tag, msg, null);
  }

  public static void warn(String tag, String msg, Throwable tr) {
    print(Log.WARN, tag, msg, tr);
  }

  public static void warn(String tag, String format, Object... args) {
    printFormat(Log.WARN, tag, null, format, args);
  }

  public static void warn(String tag, Throwable tr, String format, Object... args) {
    printFormat(Log.WARN, tag, tr, format, args);
  }

  /**
   * warning and logWarning are WARN aliases of the format forms of warn.
   */
  public static void warning(String tag, String format, Object... args) {
    printFormat(Log.WARN, tag, null, format, args);
  }

  public static void logWarning(String tag, Throwable tr, String format, Object... args) {
    printFormat(Log.WARN, tag, tr, format, args);
  }

  public static void e(String tag, String msg) {
    print(Log.ERROR, tag, msg, null);
  }

  public static void e(String tag, String msg, Throwable tr) {
    print(Log.ERROR, tag, msg, tr);
  }

  public static void e(String tag, String format, Object... args) {
    printFormat(Log.ERROR, tag, null, format, args);
  }

  public static void e(String tag, Throwable tr, String format, Object... args) {
    printFormat(Log.ERROR, tag, tr, format, args);
  }

  public static void error(String tag, String msg) {
    print(Log.ERROR, tag, msg, null);
  }

  public static void error(String tag, String msg, Throwable tr) {
    print(Log.ERROR, tag, msg, tr);
  }

  public static void error(String tag, String format, Object... args) {
    printFormat(Log.ERROR, tag, null, format, args);
  }

  public static void error(String tag, Throwable tr, String format, Object... args) {
    printFormat(Log.ERROR, tag, tr, format, args);
  }

  /**
   * exception, logError, logException, logThrowable and logFormatted are all ERROR aliases of the
   * e and error forms.
   */
  public static void exception(String tag, Throwable tr, String format, Object... args) {
    printFormat(Log.ERROR, tag, tr, format, args);
  }

  public static void logError(String tag, String msg, Throwable tr) {
    print(Log.ERROR, tag, msg, tr);
  }

  public static void logError(String tag, Throwable tr, String format, Object... args) {
    printFormat(Log.ERROR, tag, tr, format, args);
  }

  public static void logException(String tag, Throwable tr, String format, Object... args) {
    printFormat(Log.ERROR, tag, tr, format, args);
  }

  public static void logThrowable(String tag, String msg, Throwable tr) {
    print(Log.ERROR, tag, msg, tr);
  }

  public static void logFormatted(String tag, Throwable tr, String format, Object... args) {
    printFormat(Log.ERROR, tag, tr, format, args);
  }

  /**
   * ASSERT has no case of its own in print, so this reaches the implementation's wtf by the
   * default branch.
   */
  public static void logCritical(String tag, String msg, Throwable tr) {
    print(Log.ASSERT, tag, msg, tr);
  }
}
