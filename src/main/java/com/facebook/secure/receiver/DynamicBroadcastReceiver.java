/*
 * Adapts a ReceiverCallback to BroadcastReceiver and keeps no state beyond the callback.
 */
package com.facebook.secure.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;

/**
 * A receiver registered at run time (through SecureIpcManager) with its callback's filters; it
 * hands each broadcast it gets to the callback.
 */
public class DynamicBroadcastReceiver extends BroadcastReceiver implements ReceiverInfo {
  private final ReceiverCallback callback;

  public DynamicBroadcastReceiver(ReceiverCallback callback) {
    this.callback = callback;
  }

  @Override
  public List<IntentFilter> getIntentFilters() {
    // Asked anew on each call, so the filters are whatever the callback returns at that moment.
    return callback.getIntentFilters();
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The receiver passes itself as the ReceiverInfo.
    callback.onReceive(context, intent, this);
  }
}
