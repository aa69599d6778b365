package com.facebook.oxygen.services.storage.provider;

import com.facebook.infer.annotation.Nullsafe;

/**
 * StorageProvider provides access to byte storage
 * Reads and writes to per package data, keyed by the calling package
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class StorageProvider extends StorageProviderBase {
  @Override
  protected String getPackageKey() {
    // Entries are separated by calling package. The delegate rejects a null result.
    return getCallingPackage();
  }
}
