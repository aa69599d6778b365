/*
 * Supplies fixed EventProcessorConfig values: debug, low power and batching on, and encryption,
 * compression and uploads off. Unknown settings are reported as absent, false or -1, and the
 * object-valued getters return null.
 */
package com.facebook.analytics2.logger.legacy.eventprocessor;

import android.os.HandlerThread;

import com.facebook.analytics2.logger.legacy.batchsupport.BatchConstants;
import com.facebook.analytics2.logger.legacy.uploader.RetryPolicy;
import com.facebook.analytics2.logger.legacy.uploader.UploadScheduler;
import com.facebook.infer.annotation.Nullsafe;

import java.util.concurrent.Executor;

/**
 * No-op event processor config
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class NoOpEventProcessorConfig implements EventProcessorConfig {

  @Override
  public boolean isDebugMode() {
    return true;
  }

  @Override
  public boolean isLowPowerMode() {
    return true;
  }

  @Override
  public boolean isBatchingEnabled() {
    return true;
  }

  @Override
  public boolean isEncryptionEnabled() {
    return false;
  }

  @Override
  public boolean isCompressionEnabled() {
    return false;
  }

  @Override
  public int getBatchSize() {
    // Uses the shared default batch size from BatchConstants.
    return BatchConstants.DEFAULT_BATCH_SIZE;
  }

  @Override
  public long getDropTimeMode() {
    return 0;
  }

  @Override
  public boolean isUploadAllowed() {
    return false;
  }

  @Override
  public Executor getExecutor() {
    return null;
  }

  /**
   * Ignores defaultValue and always answers false.
   */
  @Override
  public boolean getBooleanSetting(String name, boolean defaultValue) {
    return false;
  }

  @Override
  public long getTimeSetting(String name) {
    return -1;
  }

  @Override
  public long getLongSetting(String name) {
    return -1;
  }

  @Override
  public boolean hasSetting(String settingName) {
    return false;
  }

  @Override
  public long getUploadIntervalMs() {
    return 0;
  }

  @Override
  public long getSessionTimeoutMs() {
    // One minute, 60,000 ms.
    return 60 * 1000;
  }

  @Override
  public long getMaxFileAgeMs() {
    // Fifteen minutes, 900,000 ms, as the maximum file age.
    return 15 * 60 * 1000;
  }

  @Override
  public long getMinUploadIntervalMs() {
    // A minimum upload interval of 2 ms, while getUploadIntervalMs returns 0.
    return 2;
  }

  /**
   * Every counter reads as -1, the same value InMemoryCounterStore gives for an absent key.
   */
  @Override
  public long getCounterValue(String counterName) {
    return -1;
  }

  @Override
  public UploadScheduler getUploadScheduler() {
    return null;
  }

  @Override
  public RetryPolicy getEventUploader() {
    return null;
  }

  @Override
  public RetryPolicy getFallbackUploader() {
    return null;
  }

  @Override
  public int getRetryCount() {
    return 60;
  }

  @Override
  public HandlerThread getHandlerThread() {
    return null;
  }
}
