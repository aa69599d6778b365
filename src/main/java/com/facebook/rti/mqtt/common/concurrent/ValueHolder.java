/*
 * Base class whose toString prints the string form of getValue.
 */
package com.facebook.rti.mqtt.common.concurrent;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class ValueHolder {

  protected ValueHolder() {}

  protected abstract Object getValue();

  @Override
  public String toString() {
    // Throws NullPointerException if getValue returns null.
    return getValue().toString();
  }
}
