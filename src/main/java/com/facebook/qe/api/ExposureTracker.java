package com.facebook.qe.api;

import com.facebook.infer.annotation.Nullsafe;

import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * Thread-safe tracker for basic exposure tracking.
 */
@Nullsafe(Nullsafe.Mode.RUNTIME)
public class ExposureTracker {

  private final AtomicIntegerArray seen;

  public ExposureTracker(int size) {
    this.seen = new AtomicIntegerArray(size);
    reset();
  }

  /**
   * Marks the index provided as having been used. Returns true if the index had already been
   * marked before, false if this call marked it.
   */
  public boolean tryMarkOnce(int index) {
    // Only the 0-to-1 transition succeeds, so exactly one caller per index gets false; an
    // out-of-range index throws.
    return !seen.compareAndSet(index, 0, 1);
  }

  /**
   * Resets the tracker.
   */
  public void reset() {
    // Not atomic as a whole; a concurrent tryMarkOnce may see a partly reset array.
    final int length = seen.length();
    for (int i = 0; i < length; i++) {
      seen.set(i, 0);
    }
  }
}
