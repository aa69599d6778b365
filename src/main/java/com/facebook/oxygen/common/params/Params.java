package com.facebook.oxygen.common.params;

import com.facebook.infer.annotation.Nullsafe;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/** A class to house private parameters in immutable form. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class Params {
  /** The map of values. */
  private final ImmutableMap<String, String> values;

  /** Create an empty Params object. */
  protected Params() {
    values = ImmutableMap.of();
  }

  /**
   * Create a Params object from a {@link Map}.
   *
   * @param values A map from param name to param value.
   */
  public Params(final Map<String, String> values) {
    // copyOf rejects null keys and values, so a map holding a null throws here. The result is a
    // copy, so later changes to the given map do not affect this Params.
    this.values = ImmutableMap.copyOf(values);
  }

  /** @return A newly created Params Builder. */
  public static ParamsBuilder builder() {
    return new ParamsBuilder();
  }

  /** @return An immutable view of the param values. */
  public Map<String, String> getValues() {
    return values;
  }

  @Override
  public String toString() {
    return values.toString();
  }

  @Override
  public boolean equals(final Object o) {
    if (o == null) {
      return false;
    }
    // instanceof is already false for null. Any subclass instance with equal values compares
    // equal.
    if (!(o instanceof Params)) {
      return false;
    }

    final Params p = (Params) o;
    return Objects.equal(values, p.values);
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }
}
