package com.facebook.mobileidservices.feo2.core.trust;

import com.facebook.mobileidservices.feo2.core.crypto.RecipientKey;

/** Provides FeO2 and Shared keys to use for encryption. */
public interface ServerKeyProvider {

  /**
   * Gives holder for the key to be used for encryption.
   */
  RecipientKey getKeyHolder(ServerKeyType type);
}
