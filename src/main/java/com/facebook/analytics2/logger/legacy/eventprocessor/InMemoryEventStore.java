/*
 * Each batch is written into a fresh in-memory buffer instead of a file. An uncontended lock is
 * used, so nothing can refuse it. getBatchContent copies out the current buffer's bytes.
 */
package com.facebook.analytics2.logger.legacy.eventprocessor;

import com.facebook.analytics2.logger.interfaces.Analytics2SessionIdGenerator;
import com.facebook.analytics2.logger.interfaces.ParamsProvider;
import com.facebook.analytics2.logger.legacy.batchsupport.BatchConstants;
import com.facebook.analytics2.logger.legacy.batchsupport.BatchLock;
import com.facebook.analytics2.logger.legacy.batchsupport.EventStoreConfig;
import com.facebook.crudolib.params.ParamsCollectionPool;
import com.facebook.crudolib.time.Clock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/** Keeps the current batch in memory, for when batch files cannot be written. */
class InMemoryEventStore extends EventBatchStore<byte[]> {
  private final BatchHeaders headers;
  private final BatchLock<Object> batchLock = BatchLock.create(true);
  /**
   * Only the newest batch's buffer is kept; starting a batch replaces it, so earlier bytes are no
   * longer reachable here.
   */
  private ByteArrayOutputStream current;

  InMemoryEventStore(
      ParamsProvider headerProvider,
      ParamsProvider tagsProvider,
      ParamsProvider headerExtrasProvider,
      EventStoreConfig config,
      ParamsCollectionPool pool,
      Analytics2SessionIdGenerator sessionIdGenerator) {
    super(BatchConstants.DEFAULT_BATCH_SIZE, BatchConstants.DEFAULT_BATCH_SIZE, 0, config, Clock.SYSTEM, sessionIdGenerator);
    this.headers = new BatchHeaders(headerProvider, tagsProvider, headerExtrasProvider, pool);
  }

  @Override
  protected OpenBatch createBatch(String sessionId, OpenBatch lastBatch) throws IOException {
    current = new ByteArrayOutputStream();
    // The lock path is memory plus the session id, so a null id gives memory/null.
    BatchLock.LockedBatch lock = batchLock.lock(new File("memory", String.valueOf(sessionId)));
    // The result is not checked, because an uncontended lock's tryLock always returns true.
    lock.tryLock(this);
    OpenBatch batch = new OpenBatch(current, lock) {};
    headers.write(batch.jsonWriter);
    notifyListeners();
    return batch;
  }

  @Override
  protected byte[] getBatchContent() {
    // A copy of everything written so far, or null before the first batch.
    return current != null ? current.toByteArray() : null;
  }
}
