/*
 * On any broadcast, replays the last upload-now request through UploadJobDispatcher with batching
 * off, so it runs without the batching delay if batches remain.
 */
package com.facebook.analytics2.logger.legacy.uploader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Retries the last upload-now request at once when told to (high-priority events are waiting). */
public class HighPriUploadRetryReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    UploadJobDispatcher.getInstance().dispatch(context, false);
  }
}
