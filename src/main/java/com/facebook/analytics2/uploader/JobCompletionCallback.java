/*
 * OkHttp3AnalyticsUploader calls exactly one of these per upload, on OkHttp's thread.
 */
package com.facebook.analytics2.uploader;

/** Told how an upload ended. */
public interface JobCompletionCallback {
  void onSuccess();

  void onFailure(Exception error);
}
