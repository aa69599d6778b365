package com.facebook.oxygen.common.qesync;

/** Told of each experiment whose value changed in a sync. */
public interface QeSyncListener {
  void onQeChanged(String experimentName, String experimentValue);
}
