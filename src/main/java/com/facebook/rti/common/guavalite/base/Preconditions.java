/*
 * Forwards to Objects3.checkNotNull, so null throws NullPointerException and any other value comes
 * back as given.
 */
package com.facebook.rti.common.guavalite.base;

/** Argument checks for the rti code. */
public final class Preconditions {
  private Preconditions() {}

  public static <T> T checkNotNull(T reference) {
    return Objects3.checkNotNull(reference);
  }
}
