/*
 * Storage implementation in which the legacy and current paths behave alike, and every argument is
 * ignored.
 */
package com.facebook.rti.common.storage;

import com.facebook.infer.annotation.Nullsafe;

/** A no-op storage: loads return null and stores do nothing. */
@Nullsafe(Nullsafe.Mode.RUNTIME)
public class NoOpStorage implements Storage {

  @Override
  public Object load(String key, byte[] defaultValue) {
    return null;
  }

  /**
   * The autoCommit flag changes nothing, so a later load still returns null.
   */
  @Override
  public void store(Object object, boolean autoCommit, String key) {}

  @Override
  public Object loadLegacy(String key, byte[] defaultValue) {
    return null;
  }

  @Override
  public void storeLegacy(Object object, boolean autoCommit, String key) {}
}
