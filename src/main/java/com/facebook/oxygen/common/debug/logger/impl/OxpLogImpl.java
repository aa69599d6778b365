/*
 * Prefixes each tag with a short package name and prints only messages whose priority passes
 * isLoggable.
 */
package com.facebook.oxygen.common.debug.logger.impl;

import com.facebook.debug.logging.BaseLogger;

/**
 * The app's log implementation: prints every message the delegate's level allows, with the tag
 * prefixed by the short name of the package that logs it (the same code runs in several apps).
 */
public class OxpLogImpl extends BaseLogger {

  private final String tagPrefix;

  public OxpLogImpl(String packageName) {
    // The prefix is the text after the last dot plus a colon: com.foo.installer gives
    // "installer:". A name with no dot stays whole, because lastIndexOf returns -1.
    this.tagPrefix = packageName.substring(packageName.lastIndexOf('.') + 1) + ':';
  }

  @Override
  public void printLog(
      int logPriority,
      String tag,
      String message,
      Throwable throwable,
      boolean preferGivenNewlineBoundaries) {
    if (isLoggable(logPriority)) {
      println(logPriority, tagPrefix + tag, message, throwable, preferGivenNewlineBoundaries);
    }
  }
}
