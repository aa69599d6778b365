/*
 * Pairs two UploadBackoffPolicy values; the implementation decides which ones it returns.
 */
package com.facebook.analytics2.logger.legacy.uploader;

/** The two backoff policies an upload retries under: the first, then the second once it runs out. */
public interface RetryPolicy {
  UploadBackoffPolicy getFirst();

  UploadBackoffPolicy getSecond();
}
