package com.facebook.analytics2.logger.legacy.eventprocessor;

import com.facebook.analytics2.fabric.handler.EventRecord;
import com.facebook.analytics2.logger.legacy.uploader.UploadListener;
import com.facebook.analytics2.session.BatchSession;
import com.facebook.infer.annotation.Nullsafe;

import java.io.IOException;

/**
 * Writes events to an {@link EventBatchStore} and reports the written events to an
 * {@link UploadListener}.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
class EventBatchProcessor {
  /**
   * Written to before the uploader is told, so the batch content handed over already includes the
   * new events.
   */
  private final EventBatchStore store;
  private final UploadListener uploader;
  private final EventProcessorConfig config;

  /**
   * Create a new {@link EventBatchProcessor}
   * @param store {@link EventBatchStore} that the processor will be writing to
   * @param uploader {@link UploadListener} that is told about written events
   * @param config {@link EventProcessorConfig} that the processor will use to check for various
   *     configurations and settings.
   */
  public EventBatchProcessor(
      final EventBatchStore store,
      final UploadListener uploader,
      final EventProcessorConfig config) {
    this.store = store;
    this.uploader = uploader;
    this.config = config;
  }

  /**
   * Passes a {@link BatchSession} to the event store.
   * @param session The session to pass on.
   */
  public void writeSessionStart(final BatchSession session) {
    store.onSessionChanged(session);
  }

  /**
   * Passes a {@link BatchSession} to the event store.
   * @param session The session to pass on.
   */
  public void writeSessionEnd(final BatchSession session) {
    store.onSessionChanged(session);
  }

  /**
   * Asks the uploader to flush.
   */
  public void flushUploader() {
    uploader.onUploadRequested();
  }

  /**
   * Write a batch of multiple events to disk. The batch is written in chunks whose size is
   * given by the space the store reports as available.
   *
   * @param events An array of {@link EventRecord}s to be written to disk
   * @param eventCount The number of {@link EventRecord}s that should read from the array
   *     and written to disk
   * @throws IOException if we could not write events
   */
  public void drainBatches(final EventRecord[] events, final int eventCount)
      throws IOException {
    // Position of the first event not yet written
    int startIndex = 0;
    // Remaining amount of events to be written to disk
    int remainingEvents = eventCount;

    // Ends only if the store reports at least one slot each time; a count of zero writes nothing.
    while (remainingEvents > 0) {
      // For example 25 events with 10 slots per batch are written as 10, 10 and 5.
      int actualEventCount = store.getAvailableSlots(remainingEvents);

      store.writeEvents(events, startIndex, actualEventCount);
      // The end index is exclusive, matching the count just written.
      sendBatch(events, startIndex, startIndex + actualEventCount);

      remainingEvents -= actualEventCount;
      startIndex += actualEventCount;
    }
  }

  /**
   * Write a single event to disk.
   *
   * @param event {@link EventRecord} that should be written to disk.
   */
  public void writeEvent(final EventRecord event) throws IOException {
    store.writeEvent(event);
    sendEvent(event);
  }

  private void sendEvent(final EventRecord event) {
    uploader.setCurrentLogFile(store.getBatchContent());
    uploader.onEventLogged(event);
    finishIfNeeded();
  }

  private void sendBatch(final EventRecord[] events, final int startIndex, final int endIndex) {
    uploader.setCurrentLogFile(store.getBatchContent());
    uploader.onEventsLogged(events, startIndex, endIndex);
    finishIfNeeded();
  }

  /**
   * Runs after every write, so a batch is closed by the first write that reaches the hard limit.
   */
  private void finishIfNeeded() {
    // Soft-limit uploads are forced only in debug mode.
    if (this.config.isDebugMode() && this.store.isSoftLimitReached()) {
      this.uploader.onUploadRequested();
    }

    if (this.store.isHardLimitReached()) {
      this.store.closeBatch();
    }
  }

  public void setUserId(final String uid) {
    this.uploader.onUserLogout(uid);
  }
}
