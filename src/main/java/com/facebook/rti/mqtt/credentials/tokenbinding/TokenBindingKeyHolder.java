package com.facebook.rti.mqtt.credentials.tokenbinding;

import java.security.KeyPair;

/** Container for token binding key pairs */
public interface TokenBindingKeyHolder {
  /**
   * @return The keypair for this container
   */
  KeyPair getKeyPair();

  /**
   * @return True if the key pair is held in a key store
   */
  boolean isKeyStoreBacked();

  /**
   * @return the alias this keypair is stored under
   */
  String getKeyAlias();
}
