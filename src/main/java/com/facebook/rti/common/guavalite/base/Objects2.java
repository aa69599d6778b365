/*
 * Identical references, both null included, are equal; otherwise a non-null first argument's
 * equals decides.
 */
package com.facebook.rti.common.guavalite.base;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public final class Objects2 {
  // Null-safe equality check.
  public static boolean equal(Object a, Object b) {
    return (a == b) || ((a != null) && a.equals(b));
  }
}
