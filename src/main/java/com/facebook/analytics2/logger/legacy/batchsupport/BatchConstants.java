/*
 * Constants only, with a private constructor; InMemoryEventStore passes the default size twice to
 * its base class.
 */
package com.facebook.analytics2.logger.legacy.batchsupport;

/** Sizes shared by the batching code. */
public final class BatchConstants {
  /** Events per batch when nothing else is configured. */
  public static final int DEFAULT_BATCH_SIZE = 50;

  private BatchConstants() {}
}
