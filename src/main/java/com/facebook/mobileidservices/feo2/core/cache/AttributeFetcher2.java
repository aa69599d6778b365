package com.facebook.mobileidservices.feo2.core.cache;

import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.exception.FeO2Exception;
import com.google.common.collect.ImmutableSet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Fetches the values of a set of attributes, together with the implicit caller attribute, and
 * concatenates them in the order of the attribute names.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class AttributeFetcher2 {
  private final AttributeFetcher fetcher;

  public AttributeFetcher2(AttributeFetcher fetcher) {
    this.fetcher = fetcher;
  }

  /** Fetches the values for an AttributeSnapshot and returns them concatenated. */
  public byte[] fetchAttributes(
      Context context, AttributeSnapshot request, java.time.Duration deadline)
      throws FeO2Exception {
    // Checked before the caller attribute is added, since the augmented request could never be
    // empty.
    if (request.getAttributeNames().isEmpty()) {
      throw new FeO2Exception("Must have at least one attribute");
    }

    // augmented request including the caller attribute
    AttributeSnapshot query = withCallerAttribute(request);

    // The fetch covers the caller attribute too, so its value is in the result under the reserved
    // name.
    Map<String, byte[]> values = fetcher.fetchAll(context, query, deadline);

    // Sort the names and check their count.
    List<String> names = new ArrayList<>(query.getAttributeNames());
    // Sorting makes the output independent of set iteration order. In String order "_" sorts after
    // capitals and before lowercase, so {"b", "__caller", "a"} gives "__caller", "a", "b".
    Collections.sort(names);

    if (names.size() != query.getAttributeNames().size()) {
      throw new FeO2Exception(
          "Fetched wrong number of attributes: expected "
              + query.getAttributeNames().size()
              + " but was "
              + names.size());
    }

    // Construct a byte blob that is the payload of the attributes
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    // Values are joined with no separator or length, so ["ab", "c"] and ["a", "bc"] produce the
    // same bytes.
    for (String name : names) {
      byte[] value = values.get(name);
      if (value == null) {
        throw new FeO2Exception("No value for fetched attribute " + name);
      }
      // An empty value is refused rather than silently contributing nothing to the blob.
      if (value.length == 0) {
        throw new FeO2Exception("Degenerate value for attribute " + name);
      }

      // ByteArrayOutputStream.write(byte[]) is declared to throw IOException, so the catch is
      // needed to compile.
      try {
        out.write(value);
      } catch (IOException e) {
        throw new FeO2Exception("Internal error", e);
      }
    }
    return out.toByteArray();
  }

  private static final ImmutableSet<String> RESERVED_ATTRIBUTES =
      ImmutableSet.of("__caller");

  private static AttributeSnapshot withCallerAttribute(AttributeSnapshot request)
      throws FeO2Exception {
    // Requests may not name the reserved attributes themselves.
    for (String r : RESERVED_ATTRIBUTES) {
      // Rejecting the reserved name in both names and values keeps a request from supplying its
      // own caller value.
      if (request.getAttributeNames().contains(r)) {
        throw new FeO2Exception("Forbidden attribute in request: " + r);
      }
      if (request.getAttributeValues().containsKey(r)) {
        throw new FeO2Exception("Forbidden attribute in request: " + r);
      }
    }

    // Request values pass through unchanged, and the set builder drops duplicate names.
    return new AttributeSnapshot(
        ImmutableSet.<String>builder()
            .add("__caller")
            .addAll(request.getAttributeNames())
            .build(),
        request.getAttributeValues());
  }
}
