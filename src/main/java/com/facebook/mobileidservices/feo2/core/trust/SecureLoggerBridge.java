/*
 * Adapts the secure library's logger interface onto the app logger, so that library's messages
 * land in the app's log.
 */
package com.facebook.mobileidservices.feo2.core.trust;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.support.FeO2Logger;
import com.facebook.secure.logging.SecureLogger;

/** Forwards logs of the secure library to the FeO2 logger. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class SecureLoggerBridge implements SecureLogger {

  private final FeO2Logger appLogger;

  public SecureLoggerBridge(FeO2Logger appLogger) {
    this.appLogger = appLogger;
  }

  @Override
  public void log(String message) {
    // The one-argument form carries no tag, so a fixed tag is used.
    appLogger.logInfo("SecureLoggerBridge", message);
  }

  @Override
  public void log(String tag, String message, Throwable error) {
    // A null error means the message is informational; otherwise the message goes to the error log
    // with its throwable.
    if (error == null) {
      appLogger.logInfo(tag, message);
    } else {
      appLogger.logError(tag, message, error);
    }
  }
}
