/*
 * Supplies a value that may be null, backing a nullable optional binding.
 */
package com.facebook.inject;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class NullableSupplier<T> {
  public abstract /* Nullable */ T getValue();
}
