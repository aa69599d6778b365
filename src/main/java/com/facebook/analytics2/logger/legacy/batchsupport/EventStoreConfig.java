/*
 * Two final fields, set once. BatchWriter copies storeName into each batch's config section, and
 * LegacyEventProcessor passes a null listener.
 */
package com.facebook.analytics2.logger.legacy.batchsupport;

import com.facebook.analytics2.logger.interfaces.BatchListener;

/** What an event store writes into each batch's config section, and who hears of new batches. */
public final class EventStoreConfig {
  public final String storeName;
  public final BatchListener batchListener;

  public EventStoreConfig(String storeName, BatchListener batchListener) {
    this.storeName = storeName;
    this.batchListener = batchListener;
  }
}
