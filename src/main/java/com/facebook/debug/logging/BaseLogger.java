/*
 * Funnels every LoggingDelegate call through one abstract printLog hook that subclasses implement.
 * The twelve v/d/i/w/e/wtf overloads pass the matching android.util.Log priority with
 * preferGivenNewlineBoundaries false, and a null throwable for the two-argument forms. log passes
 * its raw priority with the flag true. The protected println helper turns such a call back into a
 * call on the current delegate, and the level methods forward to that delegate unchanged. The
 * delegate starts as DefaultLogger's shared instance and can be replaced with setDelegate.
 */
package com.facebook.debug.logging;

import android.util.Log;

import com.facebook.common.logging.LoggingDelegate;
import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class BaseLogger implements LoggingDelegate {

  private static final String TAG = "f";

  private LoggingDelegate delegate = DefaultLogger.getReporter();

  /**
   * Replaces the target of println and of the level methods for this instance only; a null
   * delegate makes those later calls throw NullPointerException.
   */
  public void setDelegate(LoggingDelegate delegate) {
    this.delegate = delegate;
  }

  public abstract void printLog(
      int logPriority,
      String tag,
      String message,
      Throwable throwable,
      boolean preferGivenNewlineBoundaries);

  protected void println(
      int logPriority,
      String tag,
      String message,
      Throwable throwable,
      boolean preferGivenNewlineBoundaries) {
    // A log() call takes this path: the priority reaches delegate.log unchanged, even a value the
    // switch below would reject, and throwable is not forwarded.
    if (preferGivenNewlineBoundaries) {
      delegate.log(logPriority, tag, message);
      return;
    }
    // The three-argument delegate method is used only when throwable is non-null, so Log.ERROR
    // with a throwable reaches delegate.e(tag, message, throwable).
    switch (logPriority) {
      case Log.VERBOSE:
        if (throwable != null) {
          delegate.v(tag, message, throwable);
        } else {
          delegate.v(tag, message);
        }
        break;
      case Log.DEBUG:
        if (throwable != null) {
          delegate.d(tag, message, throwable);
        } else {
          delegate.d(tag, message);
        }
        break;
      case Log.INFO:
        if (throwable != null) {
          delegate.i(tag, message, throwable);
        } else {
          delegate.i(tag, message);
        }
        break;
      case Log.WARN:
        if (throwable != null) {
          delegate.w(tag, message, throwable);
        } else {
          delegate.w(tag, message);
        }
        break;
      case Log.ERROR:
        if (throwable != null) {
          delegate.e(tag, message, throwable);
        } else {
          delegate.e(tag, message);
        }
        break;
      case Log.ASSERT:
        if (throwable != null) {
          delegate.wtf(tag, message, throwable);
        } else {
          delegate.wtf(tag, message);
        }
        break;
      // Any other priority, such as 42, drops the caller's tag, message and throwable and instead
      // logs an error naming the priority under this class's own tag.
      default:
        delegate.e(TAG, "Unexpected log priority " + logPriority);
        break;
    }
  }

  @Override
  public void setMinimumLoggingLevel(int level) {
    delegate.setMinimumLoggingLevel(level);
  }

  @Override
  public int getMinimumLoggingLevel() {
    return delegate.getMinimumLoggingLevel();
  }

  /**
   * No method here checks isLoggable before printLog, so level filtering is left to printLog or
   * the delegate.
   */
  @Override
  public boolean isLoggable(int level) {
    return delegate.isLoggable(level);
  }

  @Override
  public void v(String tag, String msg) {
    printLog(Log.VERBOSE, tag, msg, null, false);
  }

  @Override
  public void v(String tag, String msg, Throwable tr) {
    printLog(Log.VERBOSE, tag, msg, tr, false);
  }

  @Override
  public void d(String tag, String msg) {
    printLog(Log.DEBUG, tag, msg, null, false);
  }

  @Override
  public void d(String tag, String msg, Throwable tr) {
    printLog(Log.DEBUG, tag, msg, tr, false);
  }

  @Override
  public void i(String tag, String msg) {
    printLog(Log.INFO, tag, msg, null, false);
  }

  @Override
  public void i(String tag, String msg, Throwable tr) {
    printLog(Log.INFO, tag, msg, tr, false);
  }

  @Override
  public void w(String tag, String msg) {
    printLog(Log.WARN, tag, msg, null, false);
  }

  @Override
  public void w(String tag, String msg, Throwable tr) {
    printLog(Log.WARN, tag, msg, tr, false);
  }

  @Override
  public void e(String tag, String msg) {
    printLog(Log.ERROR, tag, msg, null, false);
  }

  @Override
  public void e(String tag, String msg, Throwable tr) {
    printLog(Log.ERROR, tag, msg, tr, false);
  }

  @Override
  public void wtf(String tag, String msg) {
    printLog(Log.ASSERT, tag, msg, null, false);
  }

  @Override
  public void wtf(String tag, String msg, Throwable tr) {
    printLog(Log.ASSERT, tag, msg, tr, false);
  }

  @Override
  public void log(int priority, String tag, String msg) {
    printLog(priority, tag, msg, null, true);
  }

}
