/*
 * One no-argument callback, so a listener learns only that a batch began, not which batch.
 */
package com.facebook.analytics2.logger.interfaces;

/** Told when the event store starts a new batch. */
public interface BatchListener {
  void onBatchCreated();
}
