/*
 * Fixed LoggerConfig values: each getter returns a constant, so the logger sees the same settings
 * on every call. Durations are converted to milliseconds with TimeUnit: 15 minutes is 900000, 3
 * days is 259200000, and the 1-minute timeout is 60000. Every boolean switch, including low power,
 * async batching and batch reset, returns false.
 */
package com.facebook.analytics2.config;

import com.facebook.analytics2.logger.interfaces.LoggerConfig;
import com.facebook.analytics2.logger.interfaces.ParamsProvider;
import com.facebook.analytics2.logger.legacy.batchsupport.BatchConstants;
import com.facebook.analytics2.logger.legacy.uploader.RetryPolicy;
import com.facebook.analytics2.logger.legacy.uploader.UploadScheduler;

import java.util.concurrent.TimeUnit;

/**
 * The logger config used when the embedding app gives none: no health counters, batches of the
 * default size uploaded every 15 minutes and kept up to 3 days, uncompressed, no extra batch
 * header, and the logger's own retry policies and scheduler.
 */
public class DefaultLoggerConfig implements LoggerConfig {
  @Override
  public boolean isEnabled() {
    return false;
  }

  @Override
  public long getUploadInterval() {
    return TimeUnit.MINUTES.toMillis(15);
  }

  @Override
  public int getBatchSize() {
    // Batch size comes from BatchConstants rather than a literal, so it follows whatever that
    // constant holds.
    return BatchConstants.DEFAULT_BATCH_SIZE;
  }

  @Override
  public boolean isCompressionEnabled() {
    return false;
  }

  @Override
  public long getMaxFileAge() {
    return TimeUnit.DAYS.toMillis(3);
  }

  @Override
  public RetryPolicy getEventUploader() {
    // Both uploaders, the scheduler and all three params providers return null, so any code that
    // reads this config must accept null for them.
    return null;
  }

  @Override
  public RetryPolicy getFallbackUploader() {
    return null;
  }

  @Override
  public UploadScheduler getUploadScheduler() {
    return null;
  }

  @Override
  public long getTimeout() {
    return TimeUnit.MINUTES.toMillis(1);
  }

  @Override
  public int getRetry() {
    return 1;
  }

  @Override
  public boolean isLowPower() {
    return false;
  }

  @Override
  public boolean getSessionSettings() {
    return false;
  }

  @Override
  public boolean getSessionRotation() {
    return false;
  }

  @Override
  public boolean getSessionExpiry() {
    return false;
  }

  @Override
  public boolean isAsyncBatchingEnabled() {
    return false;
  }

  @Override
  public boolean isBatchResetEnabled() {
    return false;
  }

  @Override
  public ParamsProvider getHeaderProvider() {
    return null;
  }

  @Override
  public ParamsProvider getTagsProvider() {
    return null;
  }

  @Override
  public ParamsProvider getHeaderExtrasProvider() {
    return null;
  }
}
