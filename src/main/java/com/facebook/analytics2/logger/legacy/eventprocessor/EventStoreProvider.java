/*
 * Supplies the EventBatchStore instance that event processing writes to.
 */
package com.facebook.analytics2.logger.legacy.eventprocessor;

public interface EventStoreProvider {
  EventBatchStore getEventStore();
}
