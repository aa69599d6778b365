/*
 * One no-argument callback; the update detection happens in callers.
 */
package com.facebook.oxygen.common.packages.selfupdate;

/** Told when this app's own package has been updated. */
public interface SelfUpdateListener {
  void onMyPackageUpdated();
}
