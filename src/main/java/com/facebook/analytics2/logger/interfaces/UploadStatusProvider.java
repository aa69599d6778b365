/*
 * Two read-only queries: a time in milliseconds and a pending flag.
 */
package com.facebook.analytics2.logger.interfaces;

/** What the uploader last did: when it last uploaded and whether an upload is pending. */
public interface UploadStatusProvider {
  long getLastUploadTimeMillis();

  boolean isUploadPending();
}
