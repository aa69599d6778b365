/*
 * Holds either nothing, as the shared Absent.INSTANCE, or one reference wrapped in Present. The
 * factory of rejects null via Objects3.checkNotNull, while fromNullable turns null into absent.
 * The package-private constructor limits subclasses to this package.
 */
package com.facebook.rti.common.guavalite.base;

import com.facebook.infer.annotation.Nullsafe;

import java.io.Serializable;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class Optional<T> implements Serializable {

  public abstract boolean isPresent();

  public abstract T get();

  public static <T> Optional<T> absent() {
    return (Optional<T>) Absent.INSTANCE;
  }

  public static <T> Optional<T> of(T ref) {
    return new Present<T>(Objects3.checkNotNull(ref));
  }

  public static <T> Optional<T> fromNullable(T ref) {
    return (ref == null) ? absent() : new Present<T>(ref);
  }

  Optional() {}
}
