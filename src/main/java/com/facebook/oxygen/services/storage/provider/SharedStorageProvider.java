package com.facebook.oxygen.services.storage.provider;

import com.facebook.infer.annotation.Nullsafe;

/**
 * SharedStorageProvider provides access to byte storage
 * stored under the 'shared_storage' package key.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class SharedStorageProvider extends StorageProviderBase {
  @Override
  protected String getPackageKey() {
    // Every caller uses this one fixed key, so all callers read and write the same entries.
    return "shared_storage";
  }
}
