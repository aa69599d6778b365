package com.facebook.analytics2.logger.legacy.eventprocessor;

import com.facebook.analytics2.fabric.handler.EventRecord;
import com.facebook.analytics2.logger.interfaces.Analytics2SessionIdGenerator;
import com.facebook.analytics2.logger.interfaces.BatchListener;
import com.facebook.analytics2.logger.legacy.io.ByteBufferedStream;
import com.facebook.analytics2.logger.legacy.io.EncodingWriter;
import com.facebook.analytics2.logger.legacy.batchsupport.BatchLock;
import com.facebook.analytics2.logger.legacy.batchsupport.BatchSessionMetadataHelper;
import com.facebook.analytics2.logger.legacy.batchsupport.BatchWriter;
import com.facebook.analytics2.logger.legacy.batchsupport.EventStoreConfig;
import com.facebook.analytics2.session.BatchSession;
import com.facebook.analytics2.session.UserIdentity;
import com.facebook.crudolib.time.Clock;
import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Assertions;
import com.facebook.infer.annotation.Nullsafe;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

/**
 * Buffers events into batches with soft and hard entry limits. Events written while no batch can
 * be obtained are queued and written ahead of the next event that gets a batch.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class EventBatchStore<T> {

  private static final String TAG = "Analytics2.EventBatchStore";

  private final Set<BatchListener> listeners = new HashSet<>();
  private final ByteBuffer byteBuffer;
  /**
   * Shared by every batch this store opens, so each new batch reuses the same memory.
   */
  private final char[] charBuffer;
  private final Queue<EventRecord> pendingEvents = new LinkedList<>();
  private final Clock clock;
  private final EventStoreConfig batchConfig;
  private final int softMaxEntries;
  private final int hardMaxEntries;

  protected OpenBatch currentBatch;
  protected BatchSession sessionMetadata;
  protected BatchSessionMetadataHelper metadataHelper;

  /**
   * Prepare store for use.
   */
  protected EventBatchStore(
      int softMaxEntriesPerBatch,
      int hardMaxEntriesPerBatch,
      int bufSize,
      EventStoreConfig eventStoreConfig,
      Clock clock,
      Analytics2SessionIdGenerator sessionIdGenerator) {

    // A soft limit above the hard limit is corrected. A positive soft limit raises the hard limit
    // to match; otherwise both become 50. For example, soft 100 and hard 80 give 100/100, while
    // soft 0 and hard -5 give 50/50.
    if (softMaxEntriesPerBatch > hardMaxEntriesPerBatch) {
      DebugLog.warn(
          TAG,
          "SoftMaxEntriesPerbatch > hardMMaxEntriesPerBatch: %d > %d",
          softMaxEntriesPerBatch,
          hardMaxEntriesPerBatch);
      if (softMaxEntriesPerBatch > 0) {
        hardMaxEntriesPerBatch = softMaxEntriesPerBatch;
      } else {
        hardMaxEntriesPerBatch = softMaxEntriesPerBatch = 50;
      }
    }
    softMaxEntries = softMaxEntriesPerBatch;
    hardMaxEntries = hardMaxEntriesPerBatch;

    // Non-positive sizes fall back to 1024 chars.
    if (bufSize <= 0) {
      bufSize = 1024;
    }
    charBuffer = new char[bufSize];
    // Two bytes per char, so the default 1024 chars gives 2048 bytes.
    byteBuffer = ByteBuffer.allocate(bufSize * 2);

    this.batchConfig = eventStoreConfig;
    this.clock = clock;

    if (eventStoreConfig.batchListener != null) {
      listeners.add(eventStoreConfig.batchListener);
    }

    // The generated session has no identity, and sessionMetadata stays null, so getSessionId
    // returns null until onSessionChanged runs.
    metadataHelper =
        new BatchSessionMetadataHelper(
            clock, new BatchSession(null, sessionIdGenerator.getSessionId()));
  }

  public boolean isSoftLimitReached() {
    return currentBatch != null && currentBatch.count >= softMaxEntries;
  }

  public boolean isHardLimitReached() {
    return currentBatch != null && currentBatch.count >= hardMaxEntries;
  }

  /**
   * Get the number of slots available in the current batch.
   *
   * This method must be called before calling {@code writeEvents} and the return <code>x</code>
   * passed as {@code length} to {@code writeEvents}.
   * <code>x</code> should be positive and always less than or equal to {@code eventsCount}.
   */
  public int getAvailableSlots(int eventsCount) {
    // A count of zero or less is rejected.
    if (eventsCount <= 0) {
      throw new IllegalArgumentException();
    }
    // No open batch means a new one takes at most softMaxEntries. For example, 120 events with a
    // soft limit of 50 gives 50.
    if (currentBatch == null) {
      return Math.min(eventsCount, softMaxEntries);
    }

    // With soft 50 and hard 100: count 30 plus 40 events gives 20; count 60 plus 50 events gives
    // 40; count 60 plus 20 events gives 20; count 100 gives 1. The result is never below 1, so the
    // caller's loop always advances.
    int totalCount = currentBatch.count + eventsCount;
    if (totalCount <= softMaxEntries) {
      return eventsCount;
    } else {
      // final total exceeds soft limit
      if (currentBatch.count < softMaxEntries) {
        // can only fill the current batch
        return softMaxEntries - currentBatch.count;
      } else if (hardMaxEntries <= totalCount) {
        // will exceed hard limit, can only take some
        return Math.max(1, hardMaxEntries - currentBatch.count);
      } else {
        // This batch is past the soft limit, but the whole group still stays under the hard limit.
        return eventsCount;
      }
    }
  }

  /**
   * Write an array of events to the current store.
   *
   * {@param length} must be greater than 0
   *
   * @throw {@link IOException} if write to the event store fails
   */
  protected void writeEvents(EventRecord[] batchArray, int startIndex, int length)
      throws IOException {
    this.checkInitialized();
    OpenBatch batch = getOrCreateBatch();
    if (batch != null) {
      try {
        // Queued events go first, so they stay ahead of this group.
        drainPending(batch);
        batch.jsonWriter.writeEvents(batchArray, startIndex, length);
        batch.writer.flush();
        batch.count += length;
      } finally {
        // The lock is released even if a write throws, so the next call can lock the batch again.
        batch.batchLock.unlock(this);
      }
    } else {
      // No batch could be created, so the events wait in the queue for the next write that gets
      // one.
      int endIndex = startIndex + length;
      for (int i = startIndex; i < endIndex; i++) {
        pendingEvents.add(batchArray[i]);
      }
    }
  }

  private void drainPending(OpenBatch batch) throws IOException {
    while (!pendingEvents.isEmpty()) {
      // Each event leaves the queue before it is written; if the write throws, that event is not
      // requeued.
      batch.jsonWriter.writeEvent(
          Assertions.assertNotNull(pendingEvents.poll()).getEventParams());
      batch.count++;
    }
  }

  /**
   * Write a single event to the current store.
   *
   * @throw {@link IOException} if write to the event store fails
   */
  protected void writeEvent(EventRecord event) throws IOException {
    this.checkInitialized();
    OpenBatch batch = getOrCreateBatch();
    if (batch != null) {
      try {
        drainPending(batch);
        batch.jsonWriter.writeEvent(event.getEventParams());
        batch.writer.flush();
        batch.count++;
      } finally {
        batch.batchLock.unlock(this);
      }
    } else {
      pendingEvents.add(event);
    }
  }

  /**
   * Get an existing {@link OpenBatch} opening streams or create a new one and open its streams, if
   * one isn't present.
   *
   * @throws IOException if the raw streams are successfully created but writing metadata to it
   *     fails.
   */
  protected OpenBatch getOrCreateBatch() throws IOException {
    // A batch is reused only if this store can lock it again; otherwise it is closed and a new one
    // is created.
    if (currentBatch == null || !currentBatch.batchLock.tryLock(this)) {
      closeBatch();
      currentBatch = createBatch(getSessionId(), currentBatch);
      if (currentBatch != null) {
        try {
          // Every new batch starts with the store config and session metadata, before any event.
          currentBatch.jsonWriter.writeConfig(batchConfig);
          Assertions.assertNotNull(metadataHelper);
          currentBatch.jsonWriter.writeSessionMetadata(metadataHelper);
        } catch (IOException e) {
          // if a write fails, release the batch and cleanly close it.
          currentBatch.batchLock.unlock(this);
          // closeBatch leaves currentBatch null, so the next write creates a fresh batch.
          closeBatch();
          throw e;
        }
      }
    }
    return currentBatch;
  }

  protected abstract OpenBatch createBatch(String sessionId, OpenBatch lastBatch)
      throws IOException;

  protected abstract T getBatchContent();

  private String getSessionId() {
    UserIdentity identity = sessionMetadata != null ? sessionMetadata.getIdentity() : null;
    String sessionId = identity != null ? identity.getUid() : null;
    return sessionId;
  }

  /**
   * Throws IllegalStateException if metadata is missing and a batch is open.
   */
  protected void closeBatch() {
    if (currentBatch != null) {
      this.checkInitialized();
      closeCurrentBatch();
    }
  }

  private void checkInitialized() {
    if (metadataHelper == null) {
      throw new IllegalStateException("mBatchSessionMetadataHelper is null");
    }
  }

  private void closeCurrentBatch() {
    if (currentBatch != null) {
      try {
        // Close failures are ignored so that currentBatch is always cleared.
        currentBatch.close();
      } catch (IOException ignore) {
      }
      currentBatch = null;
    }
  }

  protected void notifyListeners() {
    for (BatchListener listener : listeners) {
      listener.onBatchCreated();
    }
  }

  /**
   * A batch open for writing, with its writer and lock.
   */
  public abstract class OpenBatch {
    /**
     * Includes drained pending events as well as events written directly.
     */
    public int count = 0;
    public final Writer writer;
    public final BatchWriter jsonWriter;
    public final BatchLock.LockedBatch batchLock;

    public OpenBatch(OutputStream out, BatchLock.LockedBatch batchLock) {
      this.batchLock = batchLock;
      // Every batch writes through the store's shared char and byte buffers.
      this.writer =
          new EncodingWriter(
              new ByteBufferedStream(out, EventBatchStore.this.byteBuffer),
              EventBatchStore.this.charBuffer);
      this.jsonWriter = BatchWriter.create(this.writer);
    }

    public final void close() throws IOException {
      // The writer is closed before the lock, so buffered bytes are written out while the batch is
      // still held.
      this.writer.close();
      this.batchLock.close();
    }
  }

  /**
   * The metadata helper is replaced and the open batch is closed, so the next write starts a batch
   * carrying the new session's metadata.
   */
  protected void onSessionChanged(BatchSession sessionMetadata) {
    this.sessionMetadata = sessionMetadata;
    this.metadataHelper = new BatchSessionMetadataHelper(clock, this.sessionMetadata);
    closeCurrentBatch();
  }
}
