/*
 * One factory method for named, prioritized threads, shaped like HandlerThreadFactory's.
 */
package com.facebook.analytics2.logger.interfaces;

import android.os.HandlerThread;

/** The kind of upload service the uploader uses; it makes the threads the upload work runs on. */
public interface UploadServiceType {
  HandlerThread createThread(String name, int priority);
}
