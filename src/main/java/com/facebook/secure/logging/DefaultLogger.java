/*
 * Implements Logger on android.util.Log, writing every message at warning level.
 */
package com.facebook.secure.logging;

import android.util.Log;

/** Writes the secure library's log to the Android log. */
public class DefaultLogger implements Logger {
  private static final String TAG = "SecureLib";

  @Override
  public void log(String message) {
    Log.w(TAG, message);
  }

  @Override
  public void log(String tag, String message, Throwable error) {
    // Uses the caller's tag instead of SecureLib, and logs the throwable's stack trace.
    Log.w(tag, message, error);
  }
}
