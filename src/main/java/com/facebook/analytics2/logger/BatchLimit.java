/*
 * Immutable holder of two limits fixed at construction. The constructor stores them as given, so
 * callers must keep softLimit at or below hardLimit.
 */
package com.facebook.analytics2.logger;

import com.facebook.analytics2.logger.interfaces.UploadLimits;

/** Batch size limits: a batch is due for upload at the soft limit and closed at the hard limit. */
final class BatchLimit implements UploadLimits {
  private final int softLimit;
  private final int hardLimit;

  BatchLimit(int softLimit, int hardLimit) {
    this.softLimit = softLimit;
    this.hardLimit = hardLimit;
  }

  @Override
  public int getSoftLimit() {
    return softLimit;
  }

  @Override
  public int getHardLimit() {
    return hardLimit;
  }
}
