/*
 * Empty Optional singleton: isPresent() is always false, and get() always throws
 * IllegalStateException.
 */
package com.facebook.rti.common.guavalite.base;

/** The {@link Optional} that holds no value; one shared instance serves every type. */
final class Absent extends Optional<Object> {
  /**
   * One instance is enough because it holds no value, so the type argument makes no difference at
   * runtime.
   */
  static final Absent INSTANCE = new Absent();

  private Absent() {}

  @Override
  public boolean isPresent() {
    return false;
  }

  @Override
  public Object get() {
    throw new IllegalStateException("Optional.get() cannot be called on an absent value");
  }
}
