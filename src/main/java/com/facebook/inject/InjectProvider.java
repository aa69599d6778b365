package com.facebook.inject;

/**
 * Returned by the lazy providers in Ultralight and InjectorRegistry, which cache their first
 * non-null result.
 */
public interface InjectProvider<T> extends javax.inject.Provider<T>, Lazy<T> {
  /** Provides a fully-constructed and injected instance of {@code T}. */
  @Override
  T get();
}
