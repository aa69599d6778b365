/*
 * Adds nothing to DynamicBroadcastReceiver; its constructor passes the callback straight through.
 */
package com.facebook.secure.receiver;

/** The name some callers use for a DynamicBroadcastReceiver; it delegates to its callback the same way. */
public class DelegatingBroadcastReceiver extends DynamicBroadcastReceiver {
  public DelegatingBroadcastReceiver(ReceiverCallback callback) {
    super(callback);
  }
}
