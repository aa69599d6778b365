/*
 * Lists the preference stores, each paired with its key string.
 */
package com.facebook.rti.common.preferences.interfaces;

/** The rti preference stores; each is opened as "rti.mqtt." + its key. */
public enum RtiPreferencesKeys {
  OXYGEN_FBNS_CONFIG("oxygen_fbns_config"),
  FBNS_STATE("fbns_state"),
  IDS("ids"),
  KEYPAIR("keypair"),
  FBNS_NOTIFICATION_STORE("fbns_notification_store"),
  ANALYTICS("analytics");

  private final String key;

  RtiPreferencesKeys(String key) {
    this.key = key;
  }

  /**
   * getKey returns the stored string, not the constant's name. Renaming a constant therefore keeps
   * its stored data, while changing the string points to a different store.
   */
  public String getKey() {
    return key;
  }
}
