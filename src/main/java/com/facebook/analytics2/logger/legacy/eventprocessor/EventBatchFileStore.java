/*
 * Each new batch gets a fresh name from BatchFiles. The path is locked for this store, the file
 * opened, the header written and the listeners told, in that order. Only the latest file is
 * remembered, and getBatchContent returns that File rather than its bytes.
 */
package com.facebook.analytics2.logger.legacy.eventprocessor;

import com.facebook.analytics2.logger.interfaces.Analytics2SessionIdGenerator;
import com.facebook.analytics2.logger.interfaces.ParamsProvider;
import com.facebook.analytics2.logger.legacy.batchsupport.BatchFiles;
import com.facebook.analytics2.logger.legacy.batchsupport.BatchLock;
import com.facebook.analytics2.logger.legacy.batchsupport.CrossProcessBatchLockState;
import com.facebook.analytics2.logger.legacy.batchsupport.EventStoreConfig;
import com.facebook.crudolib.params.ParamsCollectionPool;
import com.facebook.crudolib.time.Clock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes batches to files, one file per batch, for the uploader to pick up. */
class EventBatchFileStore extends EventBatchStore<File> {
  private final BatchHeaders headers;
  private final BatchFiles batchFiles;
  private final BatchLock<Object> batchLock;
  /**
   * The most recent batch's file; null until a createBatch succeeds.
   */
  private File currentFile;

  EventBatchFileStore(
      ParamsProvider headerProvider,
      ParamsProvider tagsProvider,
      ParamsProvider headerExtrasProvider,
      EventStoreConfig config,
      ParamsCollectionPool pool,
      BatchFiles batchFiles,
      BatchLock<Object> batchLock,
      int maxEvents,
      Analytics2SessionIdGenerator sessionIdGenerator) {
    super(maxEvents, maxEvents, 0, config, Clock.SYSTEM, sessionIdGenerator);
    this.headers = new BatchHeaders(headerProvider, tagsProvider, headerExtrasProvider, pool);
    this.batchFiles = batchFiles;
    this.batchLock = batchLock;
  }

  @Override
  protected OpenBatch createBatch(String sessionId, OpenBatch lastBatch) throws IOException {
    File file = batchFiles.newBatchFile(sessionId);
    BatchLock.LockedBatch lock = batchLock.lock(file);
    // Locking before opening means that a path held by another owner is never opened, and so never
    // truncated, by this store.
    if (!lock.tryLock(this)) {
      throw new FailedFileBatchLockException("Batch file is locked: " + file);
    }
    FileOutputStream out;
    try {
      out = new FileOutputStream(file);
    } catch (IOException e) {
      // Releases the lock just taken, so the path is not left owned by this store after the
      // failure.
      lock.close();
      throw new CrossProcessBatchLockState.FailedFileCreationException("Cannot create " + file, e);
    }
    // The empty braces make an anonymous subclass of OpenBatch over the stream and its lock.
    OpenBatch batch = new OpenBatch(out, lock) {};
    headers.write(batch.jsonWriter);
    // Set only after the header is written, so a failure above keeps the previous file as the
    // content.
    currentFile = file;
    notifyListeners();
    return batch;
  }

  @Override
  protected File getBatchContent() {
    return currentFile;
  }

  /** The lock of the batch file to write is held by someone else. */
  static class FailedFileBatchLockException extends RuntimeException {
    FailedFileBatchLockException(String message) {
      super(message);
    }
  }
}
