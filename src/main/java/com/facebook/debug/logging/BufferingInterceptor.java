/*
 * Each level method and each Throwable variant funnels into log, which alone applies the level
 * check, so changing the filter there changes it for every entry point.
 */
package com.facebook.debug.logging;

import android.util.Log;

import com.facebook.common.logging.LoggingDelegate;

/**
 * The last delegate of the log chain: keeps the minimum level and hands every message at or above
 * it to android.util.Log.
 */
public class BufferingInterceptor implements LoggingDelegate {

  /**
   * Starts at WARN; volatile, so a level set on one thread applies at once to messages logged on
   * others.
   */
  private volatile int minimumLevel = Log.WARN;

  @Override
  public void setMinimumLoggingLevel(int level) {
    minimumLevel = level;
  }

  @Override
  public int getMinimumLoggingLevel() {
    return minimumLevel;
  }

  @Override
  public boolean isLoggable(int level) {
    return level >= minimumLevel;
  }

  @Override
  public void v(String tag, String msg) {
    log(Log.VERBOSE, tag, msg);
  }

  @Override
  public void v(String tag, String msg, Throwable tr) {
    // The Throwable variants append a newline and the stack trace to the message and then pass
    // through log, so they obey the same level check.
    log(Log.VERBOSE, tag, msg + '\n' + Log.getStackTraceString(tr));
  }

  @Override
  public void d(String tag, String msg) {
    log(Log.DEBUG, tag, msg);
  }

  @Override
  public void d(String tag, String msg, Throwable tr) {
    log(Log.DEBUG, tag, msg + '\n' + Log.getStackTraceString(tr));
  }

  @Override
  public void i(String tag, String msg) {
    log(Log.INFO, tag, msg);
  }

  @Override
  public void i(String tag, String msg, Throwable tr) {
    log(Log.INFO, tag, msg + '\n' + Log.getStackTraceString(tr));
  }

  @Override
  public void w(String tag, String msg) {
    log(Log.WARN, tag, msg);
  }

  @Override
  public void w(String tag, String msg, Throwable tr) {
    log(Log.WARN, tag, msg + '\n' + Log.getStackTraceString(tr));
  }

  @Override
  public void e(String tag, String msg) {
    log(Log.ERROR, tag, msg);
  }

  @Override
  public void e(String tag, String msg, Throwable tr) {
    log(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(tr));
  }

  @Override
  public void wtf(String tag, String msg) {
    log(Log.ASSERT, tag, msg);
  }

  @Override
  public void wtf(String tag, String msg, Throwable tr) {
    log(Log.ASSERT, tag, msg + '\n' + Log.getStackTraceString(tr));
  }

  @Override
  public void log(int priority, String tag, String msg) {
    // Relies on Android's rising priorities (VERBOSE 2 up to ASSERT 7): with the minimum at WARN
    // (5), DEBUG (3) is dropped and ERROR (6) is printed.
    if (isLoggable(priority)) {
      Log.println(priority, tag, msg);
    }
  }
}
