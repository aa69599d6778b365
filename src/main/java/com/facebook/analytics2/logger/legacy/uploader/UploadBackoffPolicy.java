/*
 * Immutable holder of four millisecond backoff values, fixed at construction and read through
 * public final fields. It does no arithmetic itself, so how the values combine is up to the code
 * that reads them.
 */
package com.facebook.analytics2.logger.legacy.uploader;

/**
 * How long a failed upload waits before its next try: the first wait, the longest wait, the wait
 * added per try, and the wait once the longest is reached (all in ms).
 */
public final class UploadBackoffPolicy {
  public final long initialDelayMs;
  public final long maxDelayMs;
  public final long incrementMs;
  public final long cappedDelayMs;

  public UploadBackoffPolicy(long initialDelayMs, long maxDelayMs, long incrementMs, long cappedDelayMs) {
    this.initialDelayMs = initialDelayMs;
    this.maxDelayMs = maxDelayMs;
    this.incrementMs = incrementMs;
    this.cappedDelayMs = cappedDelayMs;
  }
}
