/*
 * Stores the MQTT device id and secret for the push connection as two string keys and hands them
 * back as a pair. All methods lock on this object, so replaceCredentials compares and writes as
 * one step. A missing key reads as an empty string.
 */
package com.facebook.rti.push.service.connection;

import android.content.Context;

import com.facebook.rti.common.preferences.interfaces.PreferenceStore;
import com.facebook.rti.common.preferences.interfaces.PreferenceStoreFactory;
import com.facebook.rti.common.preferences.interfaces.RtiPreferencesKeys;
import com.facebook.rti.common.util.StringUtils;
import com.facebook.rti.mqtt.credentials.StringPair;
import com.facebook.rti.mqtt.manager.connection.Connection;

/**
 * The push connection's device credentials, kept in the "ids" preference store. The TLS flag of
 * the connection does not change where they are kept.
 */
public class PushServiceConnection implements Connection {
  private static final String KEY_DEVICE_ID = "mqtt_device_id";
  private static final String KEY_DEVICE_SECRET = "mqtt_device_secret";

  private final PreferenceStore store;

  public PushServiceConnection(boolean useSsl, PreferenceStoreFactory prefStoreFactory, Context context) {
    this.store = prefStoreFactory.create(context, "rti.mqtt." + RtiPreferencesKeys.IDS.getKey());
  }

  @Override
  public synchronized void clearCredentials() {
    // Removes just the two credential keys; reset, by contrast, clears every key in the ids store.
    store.edit().remove(KEY_DEVICE_ID).remove(KEY_DEVICE_SECRET).commit();
  }

  /** Stores the pair and returns whether it differs from what was stored. */
  @Override
  public synchronized boolean replaceCredentials(StringPair credentials) {
    // Compares against the stored pair, in which absent values read as empty, so nothing is
    // written when the pair is unchanged.
    if (credentials.equals(getCredentials())) {
      return false;
    }
    store.edit()
        .putString(KEY_DEVICE_ID, credentials.getFirst())
        .putString(KEY_DEVICE_SECRET, credentials.getSecond())
        .commit();
    return true;
  }

  @Override
  public synchronized void reset() {
    store.edit().clear().commit();
  }

  @Override
  public synchronized StringPair getCredentials() {
    return StringPair.of(getDeviceId(), getSecret());
  }

  @Override
  public synchronized String getDeviceId() {
    return StringUtils.nullToEmpty(store.getString(KEY_DEVICE_ID, ""));
  }

  @Override
  public synchronized String getSecret() {
    return StringUtils.nullToEmpty(store.getString(KEY_DEVICE_SECRET, ""));
  }

  @Override
  public synchronized void setSecret(String secret) {
    // Updates the secret alone and leaves the stored device id as it is.
    store.edit().putString(KEY_DEVICE_SECRET, secret).commit();
  }
}
