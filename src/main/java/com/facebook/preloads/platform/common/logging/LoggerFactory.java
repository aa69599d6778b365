/*
 * Injection factory whose provide method ignores its arguments and returns a new logger that
 * discards every message.
 */
package com.facebook.preloads.platform.common.logging;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class LoggerFactory {

  public static final Logger2 provide(int id, InjectionContext injectionContext, Object obj) {
    return createLogger();
  }

  static Logger2 createLogger() {
    return new NoOpLogger();
  }
}
