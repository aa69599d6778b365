/*
 * Three read-only getters; nothing here fixes the unit of the timestamp.
 */
package com.facebook.rti.mqtt.manager.credentials;

/** A device id and the secret the server issued for it, with when they were issued. */
public interface DeviceCredentials {
  String getDeviceId();

  String getSecret();

  long getTimestamp();
}
