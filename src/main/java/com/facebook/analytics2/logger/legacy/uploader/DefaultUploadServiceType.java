/*
 * Supplies upload work threads as Android HandlerThreads that are already started, so a caller can
 * take their looper at once.
 */
package com.facebook.analytics2.logger.legacy.uploader;

import android.os.HandlerThread;

import com.facebook.analytics2.logger.interfaces.UploadServiceType;

/** The upload service type of the app's own upload services: work runs on started handler threads. */
public class DefaultUploadServiceType implements UploadServiceType {
  @Override
  public HandlerThread createThread(String name, int priority) {
    HandlerThread thread = new HandlerThread(name, priority);
    thread.start();
    return thread;
  }
}
