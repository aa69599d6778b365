package com.facebook.rti.common.config;

import com.facebook.infer.annotation.Nullsafe;

import java.util.NoSuchElementException;

/**
 * Minimal Optional in which a null value marks the empty state, so a present value is never null.
 */
@Nullsafe(Nullsafe.Mode.RUNTIME)
public final class Optional2<T> {

  /** Common instance for {@code empty()}. */
  private static final Optional2<?> EMPTY = new Optional2<>();

  /**
   * Returns an empty {@code Optional2} instance. No value is present for this Optional2.
   *
   * @param <T> Type of the non-existent value
   * @return an empty {@code Optional2}
   */
  @SuppressWarnings("unchecked")
  public static <T> Optional2<T> empty() {
    // The unchecked cast holds because EMPTY stores no value of any type.
    return (Optional2<T>) EMPTY;
  }

  private final T value;

  private Optional2() {
    this.value = null;
  }

  /**
   * Rejecting null here means a null value can only come from the empty instance.
   */
  private Optional2(T value) {
    if (value == null) {
      throw new NullPointerException();
    }
    this.value = value;
  }

  /**
   * Returns an {@code Optional2} describing the given non-{@code null}value.
   *
   * @param value the value to describe, which must be non-{@code null}
   * @return an {@code Optional2}with the value present
   * @throws NullPointerException if value is {@code null}
   */
  public static <T> Optional2<T> of(T value) {
    return new Optional2<>(value);
  }

  /**
   * If a value is present in this {@code Optional2}, returns the value, otherwise throws {@code
   * NoSuchElementException}.
   *
   * @return the non-{@code null}value described by this {@code Optional2}
   * @throws NoSuchElementException if no value is present
   */
  public T get() {
    if (value == null) {
      throw new NoSuchElementException("No value present");
    }
    return value;
  }

  /**
   * Return {@code true} if there is a value present, otherwise {@code false}.
   *
   * @return {@code true} if there is a value present, otherwise {@code false}
   */
  public boolean isPresent() {
    return value != null;
  }

  @Override
  public String toString() {
    // Uses the same output as java.util.Optional, for example Optional[abc] or Optional.empty.
    return value != null ? String.format("Optional[%s]", value) : "Optional.empty";
  }
}
