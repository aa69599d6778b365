/*
 * Throws a NullPointerException with no message for null, and otherwise returns the argument
 * unchanged so calls can sit inside expressions.
 */
package com.facebook.rti.common.guavalite.base;

/** Null checks for the guava-lite types. */
public final class Objects3 {
  private Objects3() {}

  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }
}
