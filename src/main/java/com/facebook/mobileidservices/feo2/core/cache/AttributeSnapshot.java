/*
 * Holds the set of requested attribute names and an immutable map of their input bytes.
 * fromRawValues builds both from a plain map, so a name whose value is null stays in the name set
 * but gets no entry in the value map.
 */
package com.facebook.mobileidservices.feo2.core.cache;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.bytes.ImmutableBytes;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;

/**
 * Immutable view describing the requested attributes and their input values.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class AttributeSnapshot {
  private final ImmutableSet<String> attributeNames;
  private final ImmutableMap<String, ImmutableBytes> attributeValues;

  public static AttributeSnapshot fromRawValues(Map<String, byte[]> attributes) {
    ImmutableMap.Builder<String, ImmutableBytes> builder = ImmutableMap.builder();
    for (Map.Entry<String, byte[]> entry : attributes.entrySet()) {
      byte[] value = entry.getValue();
      // ImmutableMap rejects null values, so null entries are skipped rather than stored.
      if (value != null) {
        builder.put(entry.getKey(), ImmutableBytes.of(value));
      }
    }
    return new AttributeSnapshot(ImmutableSet.copyOf(attributes.keySet()), builder.build());
  }

  public AttributeSnapshot(
      ImmutableSet<String> attributeNames, ImmutableMap<String, ImmutableBytes> attributeValues) {
    this.attributeNames = attributeNames;
    this.attributeValues = attributeValues;
  }

  public ImmutableSet<String> getAttributeNames() {
    return attributeNames;
  }

  public ImmutableMap<String, ImmutableBytes> getAttributeValues() {
    return attributeValues;
  }

  /**
   * Returns null for a name with no value, including one that fromRawValues saw mapped to null.
   */
  public ImmutableBytes getAttribute(String name) {
    return attributeValues.get(name);
  }
}
