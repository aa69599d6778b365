package com.facebook.mobileidservices.feo2.support;

/**
 * Logging facade used by FeO2.
 */
public interface FeO2Logger {
  /**
   * Every method takes an event name first, then the message.
   */
  void logInfo(String ev, String msg);

  void logError(String ev, String msg, Throwable t);

  void logDebug(String ev, String msg);
}
