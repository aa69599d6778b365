/*
 * Immutable holder that meets RetryPolicy by returning the two backoff policies given to its
 * constructor from getFirst and getSecond.
 */
package com.facebook.analytics2.logger.legacy.uploader;

import com.facebook.infer.annotation.Nullsafe;

/** Holds a pair of upload backoff policies. */
@Nullsafe(Nullsafe.Mode.RUNTIME)
public class UploadPair implements RetryPolicy {

  /**
   * Both fields are final, so a pair never changes after construction.
   */
  private final UploadBackoffPolicy first;
  private final UploadBackoffPolicy second;

  public UploadPair(UploadBackoffPolicy first, UploadBackoffPolicy second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public UploadBackoffPolicy getFirst() {
    return first;
  }

  @Override
  public UploadBackoffPolicy getSecond() {
    return second;
  }
}
