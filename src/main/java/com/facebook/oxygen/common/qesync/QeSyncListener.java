/*
 * Only onQeSynced must be implemented; the default onQeChanged discards the value, so a listener
 * that needs it overrides onQeChanged.
 */
package com.facebook.oxygen.common.qesync;

import java.util.Collections;
import java.util.Set;

/**
 * Told of the experiments a sync brought. Listeners implement onQeSynced; a single changed
 * experiment reaches them through onQeChanged as a one-name sync.
 */
public interface QeSyncListener {
  void onQeSynced(Set<String> experimentNames);

  default void onQeChanged(String experimentName, String experimentValue) {
    onQeSynced(Collections.singleton(experimentName));
  }
}
