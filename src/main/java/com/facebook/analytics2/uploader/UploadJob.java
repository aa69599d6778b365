/*
 * An immutable holder whose payload array is stored without copying, so getPayload returns that
 * same array and changes made to it later reach the upload.
 */
package com.facebook.analytics2.uploader;

import java.io.File;

/** One batch to upload: its JSON payload and, for batches kept on disk, the file it came from. */
public final class UploadJob {
  private final byte[] payload;
  private final File file;

  public UploadJob(byte[] payload, File file) {
    this.payload = payload;
    this.file = file;
  }

  public byte[] getPayload() {
    return payload;
  }

  public File getFile() {
    return file;
  }
}
