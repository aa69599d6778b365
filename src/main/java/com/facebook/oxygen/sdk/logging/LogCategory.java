/*
 * A string constant for the caller name written into audit counters.
 */
package com.facebook.oxygen.sdk.logging;

/** Caller names written into audit counters. */
public final class LogCategory {
  public static final String SERVICES = "services";

  private LogCategory() {}
}
