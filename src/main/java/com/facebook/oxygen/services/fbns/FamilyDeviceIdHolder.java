/*
 * A process-wide holder for the family device id in one volatile field, so a value set on one
 * thread is seen by readers on others; get() returns null until set() has run.
 */
package com.facebook.oxygen.services.fbns;

import com.facebook.infer.annotation.Nullsafe;

import javax.annotation.Nullable;

/** The family device id handed in through the configuration provider, for the push gateway. */
@Nullsafe(value = Nullsafe.Mode.LOCAL)
public final class FamilyDeviceIdHolder {
  private static volatile @Nullable String familyDeviceId;

  public static void set(String value) {
    familyDeviceId = value;
  }

  public static @Nullable String get() {
    return familyDeviceId;
  }

  private FamilyDeviceIdHolder() {}
}
