/*
 * Groups the secure store, logger and system clock used for session caching, each held in a final
 * field set once at construction.
 */
package com.facebook.mobileidservices.feo2.core.cache;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.support.FeO2Logger;
import com.facebook.mobileidservices.feo2.support.SecureStore;

/** A collection of dependencies for the session cache. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class SessionCacheDeps {
  private final SecureStore storage;
  private final FeO2Logger keyProvider;
  private final com.facebook.common.time.SystemClock clock;

  /**
   * Each argument is stored exactly as given, so an instance does not change after construction.
   */
  public SessionCacheDeps(
      SecureStore storage, FeO2Logger keyProvider, com.facebook.common.time.SystemClock clock) {
    this.storage = storage;
    this.keyProvider = keyProvider;
    this.clock = clock;
  }
}
