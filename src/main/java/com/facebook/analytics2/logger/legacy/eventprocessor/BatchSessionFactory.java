/*
 * Builds the two kinds of EventBatchProcessor that EventProcessor uses. Each one pairs an event
 * store and an uploader with the shared EventProcessorConfig. The constructor only keeps its
 * arguments. Stores, locks and uploaders are built inside the two create methods, and each call
 * returns a new processor, so callers keep the result rather than calling again. The file-backed
 * variant ties its store and its uploader to one batch directory, while the in-memory variant
 * needs no directory and no network check.
 */
package com.facebook.analytics2.logger.legacy.eventprocessor;

import android.content.Context;

import com.facebook.analytics2.healthcounter.HealthCounter;
import com.facebook.analytics2.logger.interfaces.Analytics2SessionIdGenerator;
import com.facebook.analytics2.logger.interfaces.LoggerConfig;
import com.facebook.analytics2.logger.interfaces.UploadServiceType;
import com.facebook.analytics2.logger.legacy.batchsupport.BatchFiles;
import com.facebook.analytics2.logger.legacy.batchsupport.BatchLock;
import com.facebook.analytics2.logger.legacy.batchsupport.EventStoreConfig;
import com.facebook.analytics2.logger.legacy.uploader.InMemoryUploader;
import com.facebook.analytics2.logger.legacy.uploader.MicroBatchUploadManager;
import com.facebook.analytics2.logger.legacy.uploader.NetworkStateUtil;
import com.facebook.analytics2.logger.legacy.uploader.UploadFileFactory;
import com.facebook.analytics2.logger.legacy.uploader.UploadFileReader;
import com.facebook.analytics2.logger.legacy.uploader.UploadPolicy;
import com.facebook.crudolib.params.ParamsCollectionPool;
import com.facebook.infer.annotation.Nullsafe;

import java.io.File;

/**
 * Creates file-backed and memory-backed {@link EventBatchProcessor}s.
 *
 * All of the processors created by this factory share the same {@link EventProcessorConfig}.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
class BatchSessionFactory {
  private final Context context;
  private final LoggerConfig configProvider;
  private final EventStoreConfig batchSupport;
  private final ParamsCollectionPool scheduler;
  private final Class<? extends UploadServiceType> batchAnalyticsClass;
  private final UploadFileFactory uploadFactory;
  private final int maxBatchSize;
  private final String storeName;
  private final UploadPolicy uploadPolicy;
  private final EventProcessorConfig config;
  private final HealthCounter healthCounter;
  /**
   * Optional. When it is set, the store it returns replaces the EventBatchFileStore, but the batch
   * directory is still read by the upload reader.
   */
  private final EventStoreProvider storeFactory;
  private final Analytics2SessionIdGenerator sessionIdGenerator;
  /**
   * deferredUploads and timeoutMillis are only passed through to MicroBatchUploadManager.
   */
  private final boolean deferredUploads;
  private final long timeoutMillis;
  /**
   * Only used by the file-backed store built in createFileBackedController.
   */
  private final int maxEvents;

  /**
   * Create a new {@link BatchSessionFactory}.
   *
   * @param context Context used to locate the batch files and to upload them.
   * @param maxBatchSize The maximum batch size.
   * @param storeName The name of the file-backed store
   * @param configProvider Global config provider.
   * @param batchSupport Config provider specific to event batch store.
   * @param uploadFactory The factory to create file upload model.
   * @param batchAnalyticsClass Upload service type
   * @param config Provider of global settings
   */
  public BatchSessionFactory(
      final Context context,
      final int maxBatchSize,
      final String storeName,
      final LoggerConfig configProvider,
      final EventStoreConfig batchSupport,
      final ParamsCollectionPool scheduler,
      final UploadFileFactory uploadFactory,
      final Class<? extends UploadServiceType> batchAnalyticsClass,
      final UploadPolicy uploadPolicy,
      final EventProcessorConfig config,
      boolean deferredUploads,
      long timeoutMillis,
      final int maxEvents,
      final EventStoreProvider storeFactory,
      final Analytics2SessionIdGenerator sessionIdGenerator,
      final HealthCounter healthCounter) {
    this.context = context;
    this.configProvider = configProvider;
    this.batchSupport = batchSupport;
    this.scheduler = scheduler;
    this.batchAnalyticsClass = batchAnalyticsClass;
    this.uploadFactory = uploadFactory;
    this.maxBatchSize = maxBatchSize;
    this.storeName = storeName;
    this.uploadPolicy = uploadPolicy;
    this.config = config;
    this.deferredUploads = deferredUploads;
    this.timeoutMillis = timeoutMillis;
    this.maxEvents = maxEvents;
    this.storeFactory = storeFactory;
    this.sessionIdGenerator = sessionIdGenerator;
    this.healthCounter = healthCounter;
  }

  /**
   * Creates a processor that writes events to batch files and uploads them.
   */
  public EventBatchProcessor createFileBackedController() {
    // The flag is true when NetworkStateUtil reports no connection. Connectivity is read once,
    // when the processor is built, and is not tracked afterwards. The lock is built even when a
    // provider store is used; in that case it is not passed on.
    final BatchLock<Object> batchLock =
        BatchLock.create(!NetworkStateUtil.getInstance(context).isConnected());
    // The same directory backs the store's BatchFiles and the UploadFileReader, so the uploader
    // reads exactly the files the store writes.
    final File batchDirectory = BatchFiles.getBatchDirectory(context, storeName);
    final EventStoreProvider provider = this.storeFactory;
    // The uploader takes its retry count, scheduler, compression, upload permission, encryption
    // flag and executor from config, and the same config is also given to the processor.
    return new EventBatchProcessor(
        provider != null
            ? provider.getEventStore()
            : new EventBatchFileStore(
                configProvider.getHeaderProvider(),
                configProvider.getTagsProvider(),
                configProvider.getHeaderExtrasProvider(),
                batchSupport,
                scheduler,
                BatchFiles.forDirectory(batchDirectory),
                batchLock,
                maxEvents,
                sessionIdGenerator),
        new MicroBatchUploadManager(
            context,
            maxBatchSize,
            new UploadFileReader(batchDirectory, uploadFactory, config.getRetryCount()),
            batchAnalyticsClass,
            deferredUploads,
            timeoutMillis,
            config.getUploadScheduler(),
            config.isCompressionEnabled(),
            config.isUploadAllowed(),
            healthCounter,
            config.isEncryptionEnabled(),
            config.getExecutor()),
        config);
  }

  /**
   * Creates a processor that keeps events in memory.
   */
  public EventBatchProcessor createInMemoryController() {
    // scheduler goes to both the store and the InMemoryUploader, and the upload interval comes
    // from config.getUploadIntervalMs().
    return new EventBatchProcessor(
        new InMemoryEventStore(
            configProvider.getHeaderProvider(),
            configProvider.getTagsProvider(),
            configProvider.getHeaderExtrasProvider(),
            batchSupport,
            scheduler,
            sessionIdGenerator),
        new InMemoryUploader(
            context, scheduler, uploadFactory, config.getUploadIntervalMs(), healthCounter),
        config);
  }
}
