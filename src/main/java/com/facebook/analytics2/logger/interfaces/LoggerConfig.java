/*
 * A read-only bundle of settings the logger queries, including uploader and scheduler objects and
 * three ParamsProvider hooks. Every method is a no-argument getter, so an implementation decides
 * whether a value is fixed or computed on each call.
 */
package com.facebook.analytics2.logger.interfaces;

import com.facebook.analytics2.logger.legacy.uploader.RetryPolicy;
import com.facebook.analytics2.logger.legacy.uploader.UploadScheduler;

/**
 * How the analytics logger runs: health counting, batching and upload timing, session handling and
 * the extra fields written into each batch header.
 */
public interface LoggerConfig {
  /** Whether health counters are collected. */
  boolean isEnabled();

  long getUploadInterval();

  int getBatchSize();

  boolean isCompressionEnabled();

  long getMaxFileAge();

  RetryPolicy getEventUploader();

  RetryPolicy getFallbackUploader();

  UploadScheduler getUploadScheduler();

  long getTimeout();

  int getRetry();

  boolean isLowPower();

  /** Session handling flags, handed to the logger's session delegate. */
  boolean getSessionSettings();

  boolean getSessionRotation();

  boolean getSessionExpiry();

  boolean isAsyncBatchingEnabled();

  boolean isBatchResetEnabled();

  /**
   * These three may be null: BatchHeaders skips a null provider and nests the tags under their own
   * key.
   */
  ParamsProvider getHeaderProvider();

  ParamsProvider getTagsProvider();

  ParamsProvider getHeaderExtrasProvider();
}
