/*
 * Collects header name and value pairs in a mutable builder and freezes them into an immutable
 * multimap on build. A name can carry several values through put, while replace drops all earlier
 * values for that name before adding the new one.
 */
package com.facebook.preloads.platform.support.http.method;

import com.facebook.infer.annotation.Nullsafe;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class HttpHeaders {
  private final ImmutableMultimap<String, String> headers;

  private HttpHeaders(Builder builder) {
    // copyOf takes a snapshot, so changes made to the builder after build do not reach this
    // instance.
    this.headers = ImmutableMultimap.copyOf(builder.entries);
  }

  public static final class Builder {
    /**
     * A set of values is kept per name, so adding the same name and value twice keeps one entry.
     * Names are case-sensitive strings, and value order is not kept.
     */
    private Multimap<String, String> entries = HashMultimap.create();

    public Builder replace(String name, String value) {
      return removeAll(name).put(name, value);
    }

    public Builder put(String name, String value) {
      entries.put(name, value);
      return this;
    }

    public Builder removeAll(String name) {
      entries.removeAll(name);
      return this;
    }

    public HttpHeaders build() {
      return new HttpHeaders(this);
    }
  }

  public ImmutableMultimap<String, String> getHeaders() {
    return headers;
  }
}
