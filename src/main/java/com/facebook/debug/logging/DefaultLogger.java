/*
 * Provides a process-wide singleton, returned by getReporter, that BaseLogger uses as its default
 * delegate; both wtf overloads are forwarded to DebugLog.e with their arguments unchanged.
 */
package com.facebook.debug.logging;

import com.facebook.common.logging.LoggingDelegate;
import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class DefaultLogger extends BufferingInterceptor {

  public static final DefaultLogger INSTANCE = new DefaultLogger();
  public static LoggingDelegate getReporter() {
    return INSTANCE;
  }

  protected DefaultLogger() {
  }

  @Override
  public void wtf(String tag, String msg) {
    DebugLog.e(tag, msg);
  }

  @Override
  public void wtf(String tag, String msg, Throwable t) {
    DebugLog.e(tag, msg, t);
  }

}
