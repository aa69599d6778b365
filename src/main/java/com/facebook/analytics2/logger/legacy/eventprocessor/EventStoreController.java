/*
 * Routes event writes and session changes to an EventBatchStore, and reports each write to an
 * UploadListener. After every write, updateUploader gives the uploader the store's current batch
 * content and signals when the soft limit is reached. At the hard limit it closes the batch, so
 * the store's next write opens a fresh one.
 */
package com.facebook.analytics2.logger.legacy.eventprocessor;

import com.facebook.analytics2.fabric.handler.EventRecord;
import com.facebook.analytics2.logger.legacy.uploader.UploadListener;
import com.facebook.analytics2.session.BatchSession;
import com.facebook.infer.annotation.Nullsafe;

import java.io.IOException;

/**
 * A controller class to manage an Event store
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
class EventStoreController {
  private final EventBatchStore store;
  private final UploadListener uploader;

  public EventStoreController(EventBatchStore store, UploadListener uploader) {
    this.store = store;
    this.uploader = uploader;
  }

  public void onSessionChanged(BatchSession batchSession) {
    store.onSessionChanged(batchSession);
  }

  /**
   * Both session callbacks call store.onSessionChanged, which closes the current batch, so later
   * events go to a new batch carrying the new session metadata.
   */
  public void onSessionUpdated(BatchSession session) {
    store.onSessionChanged(session);
  }

  public void triggerUpload() {
    uploader.triggerUpload();
  }

  /**
   * Write multiple events, split over batches as slots become available
   */
  public void writeEventBatches(EventRecord[] events, int size) throws IOException {

    final int startIndex = 0;
    int remaining = size;
    int currentOffset = startIndex;

    // Example with soft 50, hard 100, a batch at 40 and size 30: the first pass takes 10 slots and
    // fills the batch to 50, which triggers onSoftLimitReached. The second pass takes the
    // remaining 20, leaving the batch at 70.
    while (remaining > 0){
      int availableSlotCount = this.store.getAvailableSlots(remaining);
      this.store.writeEvents(events, currentOffset, availableSlotCount);
      updateUploader();
      remaining -= availableSlotCount;
      currentOffset += availableSlotCount;
    }
  }

  /**
   * Write a single event to the store
   * @param event event to write
   * @throws IOException on an IO exception
   */
  public void writeEvent(EventRecord event) throws IOException {
    store.writeEvent(event);
    updateUploader();
  }

  private void updateUploader() {
    uploader.onBatchUpdated(store.getBatchContent());
    uploader.onEventsWritten();

    if (store.isSoftLimitReached()) {
      uploader.onSoftLimitReached();
    }

    // The uploader has already received this batch's content by the time it is closed here.
    if (store.isHardLimitReached()) {
      store.closeBatch();
    }
  }

  public void setSessionId(String sessionId) {
    uploader.setSessionId(sessionId);
  }
}
