/*
 * Implements Guava Optional's operations on top of the single abstract orNull. Each method reads
 * orNull once and works on that one value, so the result of a call rests on a single reading.
 */
package com.google.common.base;

import java.util.Collections;
import java.util.Set;

/**
 * Gives the injection framework's lazy optionals (com.facebook.inject.UltralightOptional and
 * NullableUltralightOptional) a way to be Guava Optionals: Optional's own constructor is
 * package-private, so they extend this class, which sits in Optional's package. Every operation
 * reads the value through orNull, so a subclass decides when (and whether) it is resolved.
 */
public abstract class InjectedOptionalBase<T> extends Optional<T> {

  protected InjectedOptionalBase() {}

  @Override
  public abstract /* Nullable */ T orNull();

  @Override
  public boolean isPresent() {
    return orNull() != null;
  }

  @Override
  public T get() {
    T value = orNull();
    if (value == null) {
      throw new IllegalStateException("Optional.get() cannot be called on an absent value");
    }
    return value;
  }

  @Override
  public T or(T defaultValue) {
    T value = orNull();
    // The default is null-checked only when this optional is absent, so a null default is not
    // caught while a value is present.
    return value == null ? Preconditions.checkNotNull(defaultValue) : value;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Optional<T> or(Optional<? extends T> secondChoice) {
    return isPresent() ? this : (Optional<T>) Preconditions.checkNotNull(secondChoice);
  }

  @Override
  public T or(Supplier<? extends T> supplier) {
    T value = orNull();
    // A supplier that returns null throws NullPointerException.
    return value == null ? Preconditions.checkNotNull(supplier.get()) : value;
  }

  @Override
  public Set<T> asSet() {
    T value = orNull();
    return value == null ? Collections.<T>emptySet() : Collections.singleton(value);
  }

  @Override
  public <V> Optional<V> transform(Function<? super T, V> function) {
    T value = orNull();
    // Optional.of rejects null, so a function that returns null throws instead of giving absent.
    return value == null ? Optional.<V>absent() : Optional.of(function.apply(value));
  }

  @Override
  public boolean equals(/* Nullable */ Object object) {
    if (!(object instanceof Optional)) {
      return false;
    }
    T value = orNull();
    Optional<?> other = (Optional<?>) object;
    // Equal to any absent Optional when absent, or to a present one holding an equal value,
    // whatever subclass the other one is.
    return value == null ? !other.isPresent() : other.isPresent() && value.equals(other.get());
  }

  @Override
  public int hashCode() {
    T value = orNull();
    // Hashes as Guava's own absent or of(value) would, which keeps hashCode consistent with equals
    // across kinds of Optional.
    return value == null ? Optional.absent().hashCode() : Optional.of(value).hashCode();
  }

  @Override
  public String toString() {
    T value = orNull();
    return value == null ? "Optional.absent()" : "Optional.of(" + value + ")";
  }
}
