/*
 * Static helpers locate a store's directory. An instance bound to that directory then builds names
 * for new batch files in it, and the store opens those files itself.
 */
package com.facebook.analytics2.logger.legacy.batchsupport;

import android.content.Context;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The directory a store keeps its batch files in. Files are named by creation time, a sequence
 * number and the session they belong to, so name order is creation order.
 */
public final class BatchFiles {
  public static final String SUFFIX = ".batch";
  /**
   * Static, so all instances in the process draw from one counter.
   */
  private static final AtomicInteger sequence = new AtomicInteger();

  private final File directory;

  private BatchFiles(File directory) {
    this.directory = directory;
  }

  /**
   * Creates analytics2/<storeName> under the app's files directory if it is missing, and returns
   * it.
   */
  public static File getBatchDirectory(Context context, String storeName) {
    File dir = new File(new File(context.getFilesDir(), "analytics2"), storeName);
    dir.mkdirs();
    return dir;
  }

  public static BatchFiles forDirectory(File directory) {
    return new BatchFiles(directory);
  }

  /** A new, not yet existing file for a batch of the given session (null: no session). */
  public File newBatchFile(String sessionId) {
    // Example: at clock value 42 with sequence 7 and session s1, this yields
    // 0000000000042-00007-s1.batch. The counter part wraps to 0 after 99999, keeping five digits.
    return new File(
        directory,
        String.format(
            Locale.US,
            "%013d-%05d-%s%s",
            System.currentTimeMillis(),
            sequence.incrementAndGet() % 100000,
            sessionId != null ? sessionId : "0",
            SUFFIX));
  }
}
