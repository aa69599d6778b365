/*
 * Abstract holder of a value under an integer key; subclasses decide where getValue and setValue
 * store it.
 */
package com.facebook.inject;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class ScopedValue {
  private final Integer key;

  public ScopedValue(Integer key) {
    this.key = key;
  }

  public Integer getKey() {
    return key;
  }

  public abstract Object getValue();

  public abstract void setValue(Object object);
}
