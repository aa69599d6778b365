/*
 * Keeps each event batch in a fresh ByteArrayOutputStream instead of a file. createBatch builds
 * the batch and locks it for this store. The base class then writes config, session metadata and
 * events into it, and getBatchContent exposes the bytes of the batch currently open.
 */
package com.facebook.analytics2.logger.legacy.eventprocessor;

import com.facebook.analytics2.logger.interfaces.Analytics2SessionIdGenerator;
import com.facebook.analytics2.logger.legacy.batchsupport.BatchFactory;
import com.facebook.analytics2.logger.legacy.batchsupport.BatchLock;
import com.facebook.analytics2.logger.legacy.batchsupport.EventStoreConfig;
import com.facebook.crudolib.time.Clock;
import com.facebook.infer.annotation.Nullsafe;

import java.io.ByteArrayOutputStream;

/**
 * In memory event store.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
class InMemoryEventBatchStore extends EventBatchStore<ByteArrayOutputStream> {

  public InMemoryEventBatchStore(
      int softMaxEntriesPerBatch,
      int hardMaxEntriesPerBatch,
      int bufSize,
      EventStoreConfig eventStoreConfig,
      Clock clock,
      Analytics2SessionIdGenerator sessionIdGenerator) {
    super(
        softMaxEntriesPerBatch,
        hardMaxEntriesPerBatch,
        bufSize,
        eventStoreConfig,
        clock,
        sessionIdGenerator);
  }

  /**
   * Creates a new locked batch backed by a byte stream.
   */
  @Override
  protected OpenBatch createBatch(String sessionId, OpenBatch batch) {
    return newBatch(sessionId, batch);
  }

  @Override
  public ByteArrayOutputStream getBatchContent() {
    return getOutputStream();
  }

  public ByteArrayOutputStream getOutputStream(){
    // Returns null when no batch is open, as after a hard-limit close or a session change.
    if (currentBatch == null) return null;
    return ((InMemoryBatch)currentBatch).stream;
  }

  protected InMemoryBatch newBatch(String sessionId, OpenBatch openBatch) {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    BatchLock.LockedBatch lockedBatch = BatchFactory.getInstance().newLockedBatch(stream);
    // The base class expects the new batch to be already locked by this store; writeEvent later
    // unlocks it and getOrCreateBatch re-locks it on the next write.
    if (!lockedBatch.tryLock(this)) {
      throw new IllegalStateException("Couldn't lock newly created batch");
    }
    // Listeners hear of each batch as it is created, before any events are written.
    notifyListeners();
    return new InMemoryBatch(stream, lockedBatch);
  }

  /**
   * Batch backed by an in-memory byte stream.
   */
  public class InMemoryBatch extends OpenBatch {

    public final ByteArrayOutputStream stream;

    public InMemoryBatch(ByteArrayOutputStream stream, BatchLock.LockedBatch lockedBatch) {
      super(stream, lockedBatch);
      this.stream = stream;
    }
  }
}
