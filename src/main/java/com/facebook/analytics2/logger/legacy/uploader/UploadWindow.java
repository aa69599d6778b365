/*
 * An immutable pair of times whose constructor does no checks, so a drop time earlier than the
 * flush time is kept as given.
 */
package com.facebook.analytics2.logger.legacy.uploader;

/** When an event should be uploaded (flush time) and when it may be given up (drop time), in wall-clock ms; 0 and 0 mean now. */
public final class UploadWindow {
  public final long flushTimeMs;
  public final long dropTimeMs;

  public UploadWindow(long flushTimeMs, long dropTimeMs) {
    this.flushTimeMs = flushTimeMs;
    this.dropTimeMs = dropTimeMs;
  }
}
