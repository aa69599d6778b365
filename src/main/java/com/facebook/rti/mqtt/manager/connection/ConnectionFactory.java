/*
 * One method that takes a preference store factory, the application context and an SSL flag, and
 * returns the connection's credential store.
 */
package com.facebook.rti.mqtt.manager.connection;

import android.content.Context;

import com.facebook.rti.common.preferences.interfaces.PreferenceStoreFactory;

/** Builds the identity of the push connection (the config's MQTT id manager builder). */
public interface ConnectionFactory {
  Connection createConnection(
      PreferenceStoreFactory prefStoreFactory, Context applicationContext, boolean useSsl);
}
