/*
 * Contract for loading and storing objects by key, with a parallel pair of legacy methods.
 */
package com.facebook.rti.common.storage;

public interface Storage {
  Object load(String rawData, byte[] checksum);

  void store(Object object, boolean setChecksum, String key);

  Object loadLegacy(String rawData, byte[] checksum);

  void storeLegacy(Object object, boolean setChecksum, String key);
}
