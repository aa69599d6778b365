/*
 * Holds one nullable value; Ultralight.get saves it before resolving and restores it afterwards.
 */
package com.facebook.inject;

public interface ValueHolder {
  public /* Nullable */ Object getValue();

  public void setValue(/* Nullable */ Object value);
}
