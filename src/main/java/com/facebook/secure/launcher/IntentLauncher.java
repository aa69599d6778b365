package com.facebook.secure.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/** Base launcher; every operation is unsupported unless a subclass overrides it. */
public abstract class IntentLauncher {

  /** Starts the service described by the intent. */
  public ComponentName startService(Intent intent, Context context) {
    // This throws rather than returning null, because null already means that no scoped intent was
    // found.
    throw new UnsupportedOperationException();
  }

  /** Starts the service described by the intent as a foreground service where available. */
  public ComponentName startForegroundService(Intent service, Context context) {
    throw new UnsupportedOperationException();
  }

  /** Sends the intent as a broadcast without a receiver permission. */
  public boolean sendBroadcast2(Intent intent, Context context) {
    throw new UnsupportedOperationException();
  }

  /** Sends the intent as a broadcast that receivers need the given permission to get. */
  public boolean sendBroadcastWithPermission(
      Intent intent, Context context, String outerReceiverPermission) {
    // A null permission means no receiver permission, which is how sendBroadcast2 calls this.
    throw new UnsupportedOperationException();
  }
}
