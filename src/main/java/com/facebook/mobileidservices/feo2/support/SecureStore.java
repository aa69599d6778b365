package com.facebook.mobileidservices.feo2.support;

import java.io.IOException;

/**
 * Minimal key-value storage abstraction for FeO2 payloads.
 */
public interface SecureStore {
  /**
   * Each value is stored under a key with a time-to-live given in seconds.
   */
  void write(String key, byte[] value, long ttlSeconds) throws IOException;

  byte[] read(String key) throws IOException;

  void delete(String key) throws IOException;
}
