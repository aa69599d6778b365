/*
 * Builds EventStoreController instances that pair an event batch store with an uploader. The
 * constructor only keeps its arguments. Each create call builds a new store and uploader from
 * them, so repeated calls yield independent controllers. Both kinds of store take their soft and
 * hard batch limits and buffer size from LoggerConfig.
 */
package com.facebook.analytics2.logger.legacy.eventprocessor;

import android.content.Context;

import com.facebook.analytics2.healthcounter.HealthCounter;
import com.facebook.analytics2.logger.interfaces.Analytics2SessionIdGenerator;
import com.facebook.analytics2.logger.interfaces.EventIdGenerator;
import com.facebook.analytics2.logger.interfaces.LoggerConfig;
import com.facebook.analytics2.logger.interfaces.UploadServiceType;
import com.facebook.analytics2.logger.legacy.batchsupport.BatchFiles;
import com.facebook.analytics2.logger.legacy.batchsupport.BatchLock;
import com.facebook.analytics2.logger.legacy.batchsupport.EventStoreConfig;
import com.facebook.analytics2.logger.legacy.uploader.DirectUploader;
import com.facebook.analytics2.logger.legacy.uploader.FileBackedUploader;
import com.facebook.analytics2.logger.legacy.uploader.NetworkStateUtil;
import com.facebook.analytics2.logger.legacy.uploader.RetryPolicy;
import com.facebook.analytics2.logger.legacy.uploader.UploadFileFactory;
import com.facebook.analytics2.logger.legacy.uploader.UploadFileReader;
import com.facebook.crudolib.time.Clock;
import com.facebook.infer.annotation.Nullsafe;

import java.io.File;

/**
 * A factory class for building specific instances of {@link EventStoreController}. (e.g.
 * in-memory, file-backed)
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
class EventStoreFactory {

  private final Context context;
  private final LoggerConfig config;
  private final EventStoreConfig storeConfig;
  private final Clock clock;
  /**
   * Typed as EventIdGenerator; it is forwarded unchanged to FileBackedUploader.
   */
  private final EventIdGenerator uploadPolicy;
  private final Class<? extends UploadServiceType> uploadServiceType;
  private final UploadFileFactory fileFactory;
  private final int instanceId;
  private final String fileName;
  private final RetryPolicy retryPolicy;
  private final boolean batchingEnabled;
  private final long maxAgeMs;
  private final int maxEntries;
  private final Analytics2SessionIdGenerator sessionIdGenerator;
  private final boolean debugEnabled;
  private final HealthCounter healthCounter;

  /**
   * Arguments are stored as given, with debugMode kept as debugEnabled; nothing is validated here.
   */
  public EventStoreFactory(
      Context context,
      int instanceId,
      String fileName,
      LoggerConfig config,
      EventStoreConfig storeConfig,
      Clock clock,
      UploadFileFactory fileFactory,
      EventIdGenerator uploadPolicy,
      Class<? extends UploadServiceType> uploadServiceType,
      RetryPolicy retryPolicy,
      boolean batchingEnabled,
      long maxAgeMs,
      int maxEntries,
      Analytics2SessionIdGenerator sessionIdGenerator,
      HealthCounter healthCounter,
      boolean debugMode) {
    this.context = context;
    this.config = config;
    this.storeConfig = storeConfig;
    this.clock = clock;
    this.uploadPolicy = uploadPolicy;
    this.uploadServiceType = uploadServiceType;
    this.fileFactory = fileFactory;
    this.instanceId = instanceId;
    this.fileName = fileName;
    this.retryPolicy = retryPolicy;
    this.batchingEnabled = batchingEnabled;
    this.maxAgeMs = maxAgeMs;
    this.maxEntries = maxEntries;
    this.sessionIdGenerator = sessionIdGenerator;
    this.healthCounter = healthCounter;
    this.debugEnabled = debugMode;
  }

  /**
   * Construct a new {@link EventStoreController} with an EventBatchFileStore and
   * a FileBackedUploader.
   * @return controller
   */
  public EventStoreController createFileBackedController() {

    // The lock is created with a flag that is true when NetworkStateUtil reports no connection.
    BatchLock<Object> unownedLockedBatch =
        BatchLock.create(!NetworkStateUtil.getInstance(context).isConnected());
    // The store gets BatchFiles for this directory and the reader is built on the same directory,
    // so the uploader reads from where the store writes.
    File batchesDir = BatchFiles.getBatchDirectory(context, fileName);
    UploadFileReader reader =
        new UploadFileReader(batchesDir, fileFactory);
    // Only the file-backed store receives maxEntries. The base constructor raises hard to soft
    // when soft exceeds hard, uses 50 for both when soft is also non-positive, and defaults a
    // non-positive buffer size to 1024 chars.
    EventBatchStore store =
        new EventBatchFileStore(
            config.getSoftMaxEntriesPerBatch(),
            config.getHardMaxEntriesPerBatch(),
            config.getBufferSize(),
            storeConfig,
            clock,
            BatchFiles.forDirectory(batchesDir),
            unownedLockedBatch,
            maxEntries,
            sessionIdGenerator);
    // Only this uploader receives the retry delays, the batching flag, the maximum age and the
    // debug flag.
    FileBackedUploader uploader =
        new FileBackedUploader(
            context,
            instanceId,
            reader,
            uploadPolicy,
            uploadServiceType,
            retryPolicy.getInitialDelay(),
            retryPolicy.getMaxDelay(),
            batchingEnabled,
            maxAgeMs,
            healthCounter,
            debugEnabled);
    return new EventStoreController(store, uploader);
  }

  /**
   * Construct a new {@link EventStoreController} with an InMemoryEventBatchStore and
   * a DirectUploader.
   * @return controller
   */
  public EventStoreController createInMemoryController() {

    // No lock, directory or entry cap is passed here; each batch lives in a byte stream in memory.
    EventBatchStore store =
        new InMemoryEventBatchStore(
            config.getSoftMaxEntriesPerBatch(),
            config.getHardMaxEntriesPerBatch(),
            config.getBufferSize(),
            storeConfig,
            clock,
            sessionIdGenerator);
    // The direct uploader takes only the context, clock, file factory and health counter.
    DirectUploader uploader = new DirectUploader(context, clock, fileFactory, healthCounter);
    return new EventStoreController(store, uploader);
  }
}
