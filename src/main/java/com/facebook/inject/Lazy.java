/*
 * A single-method interface; when the lookup happens is up to the implementation.
 */
package com.facebook.inject;

/** A value that is looked up when it is first asked for. */
public interface Lazy<T> {
  T get();
}
