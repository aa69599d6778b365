package com.facebook.oxygen.services.filestorage.provider2;

import com.facebook.infer.annotation.Nullsafe;

/**
 * File storage provider that stores files of all callers under the common "shared" owner instead
 * of the calling package.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class SharedFileStorageProvider extends FileStorageProvider {
  /**
   * Every caller maps to the same owner string, so files are not separated by calling package.
   */
  @Override
  protected String getCallingPackage2() {
    return "shared";
  }
}
