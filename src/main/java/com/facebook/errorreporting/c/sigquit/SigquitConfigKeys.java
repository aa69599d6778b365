/*
 * Holds the TypedConfig key that SigquitConfig.getStorageDir passes to StorageDirs.getDirectory.
 */
package com.facebook.errorreporting.c.sigquit;

import com.facebook.storage.config.typed.TypedConfig;

final class SigquitConfigKeys {

  public static final TypedConfig CONFIG = new TypedConfig(194178138);
}
