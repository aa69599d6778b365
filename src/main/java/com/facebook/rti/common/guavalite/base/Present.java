/*
 * Present branch of Optional: it holds one reference and always reports it as present, with
 * equality, hash and text all derived from the wrapped value.
 */
package com.facebook.rti.common.guavalite.base;

import com.facebook.infer.annotation.Nullsafe;

/** Implementation of an {@link Optional} containing a reference. */
@Nullsafe(Nullsafe.Mode.LOCAL)
final class Present<T> extends Optional<T> {
  private final T reference;

  Present(T reference) {
    this.reference = reference;
  }

  @Override
  public boolean isPresent() {
    return true;
  }

  @Override
  public T get() {
    return reference;
  }

  @Override
  public boolean equals(Object object) {
    if (object instanceof Present) {
      Present<?> other = (Present<?>) object;
      // Equal only to another Present whose wrapped value is equal; an absent Optional or any
      // other object compares unequal.
      return reference.equals(other.reference);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return 0x598df91c + reference.hashCode();
  }

  @Override
  public String toString() {
    return "Optional.of(" + reference + ")";
  }
}
