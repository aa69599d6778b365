package com.facebook.secure.receiver;

/** The registered receiver a broadcast reached; handed to its ReceiverCallback with each broadcast. */
public interface ReceiverInfo {
  /** The filters the receiver was registered with. */
  java.util.List<android.content.IntentFilter> getIntentFilters();
}
