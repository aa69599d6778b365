package com.facebook.rti.mqtt.credentials;

/** store to hold both MQTT device id and secret together */
public interface CredentialStore {

  /** clear both id and secret in the credential store */
  void clearCredentials();

  /**
   * replace and store both id and secret together
   *
   * @param credentials <id, secret> as credentials to store
   * @return boolean if the credentials is replaced successfully
   */
  boolean replaceCredentials(StringPair credentials);

  /** reset both id and secret in the credential store */
  void reset();

  /** @return <id, secret> as credentials in the credential store */
  StringPair getCredentials();

  /** @return device id in the credential store */
  String getDeviceId();

  /** @return secret in the credential store */
  String getSecret();

  /**
   * Set new device secret in credential storage.
   *
   * @param secret new secret to put into credential store
   */
  void setSecret(String secret);
}
