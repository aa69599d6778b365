/*
 * Mutable builder that keeps parameters in its own HashMap and produces an immutable Params. The
 * typed putters convert values to strings through putString, where a null value removes the key.
 */
package com.facebook.oxygen.common.params;

import com.facebook.infer.annotation.Nullsafe;
import com.google.common.collect.Maps;

import java.util.Map;

/** A builder for creating private parameters. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class ParamsBuilder {
  private Map<String, String> values;

  public ParamsBuilder() {
    this(Maps.newHashMap());
  }

  public ParamsBuilder(final Map<String, String> values) {
    // Copies the given map, so later changes to the caller's map don't reach the builder.
    this.values = Maps.newHashMap(values);
  }

  public ParamsBuilder putString(final String key, final String value) {
    if (value == null) {
      values.remove(key);
    } else {
      values.put(key, value);
    }
    return this;
  }

  public ParamsBuilder putLong(final String key, final long value) {
    return putString(key, Long.toString(value));
  }

  public ParamsBuilder putInt(final String key, final int value) {
    return putString(key, Integer.toString(value));
  }

  public ParamsBuilder putBoolean(final String key, final boolean value) {
    return putString(key, Boolean.toString(value));
  }

  /**
   * Params copies the map into an ImmutableMap, so the builder can still be changed after build. A
   * null key stored here makes this throw, because ImmutableMap rejects null keys.
   */
  public Params build() {
    return new Params(values);
  }
}
