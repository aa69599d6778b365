/*
 * Implemented by the app and wrapped by DynamicBroadcastReceiver, which forwards both its filter
 * query and every broadcast here.
 */
package com.facebook.secure.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

/** The app's handling of a runtime-registered receiver: which broadcasts it wants, and what it does. */
public interface ReceiverCallback {
  ArrayList<IntentFilter> getIntentFilters();

  void onReceive(Context context, Intent intent, ReceiverInfo receiver);
}
