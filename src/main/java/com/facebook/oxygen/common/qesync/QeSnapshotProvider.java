/*
 * Supplies the QE SDK with a client name taken from the dogfooder preferences' UID, read on each
 * getName call with null passed to getUid.
 */
package com.facebook.oxygen.common.qesync;

import com.facebook.preloads.platform.common.dogfooder.DogfooderPrefs;
import com.facebook.qe.api.QeNameProvider;

/**
 * Provides the client name to the QE SDK.
 */
class QeSnapshotProvider implements QeNameProvider {
  private final DogfooderPrefs prefs;

  QeSnapshotProvider(DogfooderPrefs prefs) {
    this.prefs = prefs;
  }

  @Override
  public String getName() {
    return prefs.getUid(null);
  }
}
