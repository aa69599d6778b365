/*
 * Wraps a NullableSupplier and an optional ScopedValue; orNull reads the slot first and asks the
 * supplier only when the slot is empty or absent.
 */
package com.facebook.inject;

import com.google.common.base.InjectedOptionalBase;

/**
 * An optional over a nullable binding: present when its supplier gives a non-null value. With a
 * slot, the first non-null value is kept there and reused.
 */
public class NullableUltralightOptional<T> extends InjectedOptionalBase<T> {

  private final NullableSupplier<T> supplier;
  private final /* Nullable */ ScopedValue slot;

  public NullableUltralightOptional(NullableSupplier<T> supplier) {
    this(supplier, null);
  }

  public NullableUltralightOptional(NullableSupplier<T> supplier, /* Nullable */ ScopedValue slot) {
    this.supplier = supplier;
    this.slot = slot;
  }

  @Override
  @SuppressWarnings("unchecked")
  public /* Nullable */ T orNull() {
    if (slot == null) {
      // With no slot, nothing is kept: the supplier runs on every call.
      return supplier.getValue();
    }
    T value = (T) slot.getValue();
    if (value == null) {
      value = supplier.getValue();
      // Null is never stored, so for a supplier that returns null, null, then X, the third call
      // stores X and later calls skip the supplier. There is no lock, so two threads may both call
      // the supplier.
      if (value != null) {
        slot.setValue(value);
      }
    }
    return value;
  }
}
