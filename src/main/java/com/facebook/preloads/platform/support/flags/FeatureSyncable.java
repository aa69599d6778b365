/*
 * Lets a listener receive gate changes under a flag-named callback: the default
 * onGatekeeperChanged passes the same set straight to onPackagesChanged.
 */
package com.facebook.preloads.platform.support.flags;

import com.facebook.preloads.platform.support.gatekeeper.GatekeeperChangeListener;

import java.util.Set;

/** A gate-change listener that is handed the names of the flags that changed. */
public interface FeatureSyncable extends GatekeeperChangeListener {
  void onPackagesChanged(Set<String> changedFlagNames);

  @Override
  default void onGatekeeperChanged(Set<String> gatekeeperKeys) {
    onPackagesChanged(gatekeeperKeys);
  }
}
