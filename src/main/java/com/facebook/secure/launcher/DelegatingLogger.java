/*
 * The no-argument constructor starts from a new DefaultLogger. The delegate is read and written
 * under the instance lock, so each log call uses the delegate set most recently.
 */
package com.facebook.secure.launcher;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.secure.logging.DefaultLogger;
import com.facebook.secure.logging.Logger;

/**
 * Logger that forwards every call to a delegate which can be replaced at runtime.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class DelegatingLogger implements Logger {

  private Logger mDelegate;

  public DelegatingLogger() {
    this(new DefaultLogger());
  }

  public DelegatingLogger(Logger delegate) {
    setDelegate(delegate);
  }

  public synchronized Logger getDelegate() {
    return mDelegate;
  }

  public synchronized void setDelegate(Logger delegate) {
    mDelegate = delegate;
  }

  @Override
  public void log(String message) {
    // The delegate is not null-checked here, so setDelegate must never be given null.
    getDelegate().log(message);
  }

  @Override
  public void log(
      String tag,
      String msg,
      Throwable exception) {
    getDelegate().log(tag, msg, exception);
  }
}
