/*
 * Holds an upload window as two wall-clock times in milliseconds, fixed at construction.
 */
package com.facebook.analytics2.logger.legacy.uploader;

/** The window an upload is to start in: not before startMs, not after endMs (wall-clock ms). */
final class ErrorListener {
  final long startMs;
  final long endMs;

  ErrorListener(long startMs, long endMs) {
    this.startMs = startMs;
    this.endMs = endMs;
  }
}
