/*
 * Holds a binder id and whether the binding is nullable. The id -1, which the no-argument
 * constructor uses, reads back from getValue as null, meaning no binding.
 */
package com.facebook.inject;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class BindingInfo {

  private final Integer value;
  private final boolean isNullable;

  public BindingInfo() {
    this(-1);
  }

  public BindingInfo(int binderId) {
    this(binderId, false);
  }

  public BindingInfo(int binderId, boolean isNullable) {
    this.value = binderId;
    this.isNullable = isNullable;
  }

  public /* Nullable */ Integer getValue() {
    return this.value == -1 ? null : this.value;
  }

  public boolean isNullable() {
    return this.isNullable;
  }
}
