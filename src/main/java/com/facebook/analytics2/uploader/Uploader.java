/*
 * OkHttp3AnalyticsUploader returns at once and reports the result later through the callback.
 */
package com.facebook.analytics2.uploader;

/** Sends one batch to the analytics endpoint and reports the outcome to the callback. */
public interface Uploader {
  void upload(UploadJob job, JobCompletionCallback callback, ExtraParams extraParams);
}
