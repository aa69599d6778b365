package com.facebook.analytics2.logger.legacy.eventprocessor;

import android.os.HandlerThread;

import com.facebook.analytics2.logger.legacy.uploader.RetryPolicy;
import com.facebook.analytics2.logger.legacy.uploader.UploadScheduler;
import com.facebook.infer.annotation.Nullsafe;

import java.util.concurrent.Executor;

/**
 * Settings used by the event processor and its batch processors.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public interface EventProcessorConfig {

  /**
   * Returns the number of events an in-memory batch can hold.
   */
  int getBatchSize();

  /**
   * The looper of this thread runs every event processor message, so all disk and memory writes
   * happen on it.
   */
  HandlerThread getHandlerThread();

  UploadScheduler getUploadScheduler();

  /**
   * Returns whether or not to run in debug mode.
   */
  boolean isDebugMode();

  boolean isLowPowerMode();

  long getMaxFileAgeMs();

  long getSessionTimeoutMs();

  boolean isCompressionEnabled();

  boolean isUploadAllowed();

  boolean isEncryptionEnabled();

  /**
   * Returns an executor on which the uploader tasks are executed.
   */
  Executor getExecutor();

  RetryPolicy getEventUploader();

  /**
   * Passed to the upload file reader of each file-backed processor.
   */
  int getRetryCount();

  RetryPolicy getFallbackUploader();

  /**
   * Returns whether events are kept in memory when they cannot be written to disk.
   */
  boolean isBatchingEnabled();

  /**
   * Passed to each event batch, where it picks how drop times are derived: 1 uses the window drop
   * time, 2 doubles the flush time, anything else reuses the flush time.
   */
  long getDropTimeMode();

  long getCounterValue(String name);

  boolean hasSetting(String name);
  boolean getBooleanSetting(String name, boolean defaultValue);
  long getTimeSetting(String name);
  long getLongSetting(String name);
  long getMinUploadIntervalMs();
  long getUploadIntervalMs();
}
