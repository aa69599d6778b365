// Stand-in for the maker's broadcast library (com.facebook.common.broadcast.receiver): registers a
// runtime receiver with the context.
package com.facebook.common.broadcast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class ReceiverRegistrar {
  private ReceiverRegistrar() {}

  public static Intent register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
    return context.registerReceiver(receiver, filter);
  }
}
