package com.facebook.rti.mqtt.credentials.tokenbinding;

import java.security.KeyPair;

/** Container for token binding key pairs */
public interface TokenBindingKeyHolder {
  /**
   * @return The keypair for this container
   */
  KeyPair getKeyPair();

  /**
   * Deletes the stored key pair.
   *
   * @return True if it was deleted
   */
  boolean deleteKey();

  /**
   * @return the alias this keypair is stored under
   */
  String getKeyAlias();
}
