/*
 * Ids are grouped by Java type: short for the enabled switches, int for integers and char for
 * strings. Each group counts from 1, so equal numbers in different groups name different
 * parameters.
 */
package com.facebook.qe.params;

/** Ids of the experiment parameters the app reads, one per parameter and value type. */
public final class QeParams {
  private QeParams() {}

  /**
   * The short ids start here at 1, and the push ids below continue from 2.
   */
  public static final short REPORT_QE_ENABLED = 1;

  // Push package filter and gate (services fbns).
  public static final short FEATURE_ENABLED = 2;
  public static final short FILTER_ENABLED = 3;
  public static final short STRICT_MODE_ENABLED = 4;
  public static final short RETRY_ENABLED = 5;
  public static final short ANALYTICS_ENABLED = 6;
  public static final short VERBOSE_LOGGING_ENABLED = 7;
  public static final short CACHE_ENABLED = 8;
  public static final short PACKAGE_GATE_ENABLED = 9;

  // Integer parameters, read with getInt.
  public static final int BATCH_SIZE = 1;
  public static final int MAX_ATTEMPTS = 2;
  public static final int MAX_RETRIES = 3;

  // String parameters, read with getString.
  public static final char CONFIG_JSON = 1;
  public static final char PACKAGE_CONFIG = 2;
  public static final char ALLOWED_PACKAGES = 3;
  public static final char BLOCKED_PACKAGES = 4;
  public static final char GATE_ALLOWED_PACKAGES = 5;
  public static final char GATE_BLOCKED_PACKAGES = 6;
}
