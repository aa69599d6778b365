/*
 * Keys bindings by type and optional annotation, and compares both by class identity.
 */
package com.facebook.ultralight;

/** A bound type and its binding annotation (null for none), as a map key. */
final class ClassPair {

  private final Class type;
  private final /* Nullable */ Class annotation;

  ClassPair(Class type, /* Nullable */ Class annotation) {
    this.type = type;
    this.annotation = annotation;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ClassPair)) {
      return false;
    }
    ClassPair other = (ClassPair) o;
    return type == other.type && annotation == other.annotation;
  }

  @Override
  public int hashCode() {
    // type must be non-null, since this dereferences it, while a null annotation adds 0.
    return 31 * type.hashCode() + (annotation == null ? 0 : annotation.hashCode());
  }
}
