/*
 * Describes one store for upload: its batch directory, the factory that turns batch files into
 * jobs, and the retry count copied into scheduled jobs. listBatches gives the files that
 * uploadBatches walks, in sorted order.
 */
package com.facebook.analytics2.logger.legacy.uploader;

import com.facebook.analytics2.logger.legacy.batchsupport.BatchFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The batch files of one store waiting for upload, oldest first, and how often an upload is retried. */
public class UploadFileReader {
  /** Uploads of a store's batches run at normal priority. */
  public static final int PRIORITY_NORMAL = 0;

  private final File directory;
  private final UploadFileFactory factory;
  private final int retryCount;

  public UploadFileReader(File directory, UploadFileFactory factory, int retryCount) {
    this.directory = directory;
    this.factory = factory;
    this.retryCount = retryCount;
  }

  public File getDirectory() {
    return directory;
  }

  public UploadFileFactory getFactory() {
    return factory;
  }

  public int getRetryCount() {
    return retryCount;
  }

  public int getPriority() {
    return PRIORITY_NORMAL;
  }

  public List<File> listBatches() {
    File[] files = directory.listFiles((dir, name) -> name.endsWith(BatchFiles.SUFFIX));
    // listFiles gives null when the directory is missing or cannot be read; that counts as no
    // batches.
    if (files == null) {
      return Collections.emptyList();
    }
    List<File> batches = new ArrayList<>(Arrays.asList(files));
    // File ordering compares paths, which within one directory is name order, so batch names must
    // sort by age for the oldest to go first.
    Collections.sort(batches);
    return batches;
  }
}
