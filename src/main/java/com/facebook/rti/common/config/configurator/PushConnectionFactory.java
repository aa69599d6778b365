/*
 * Supplies the FBNS config's connection factory: each createConnection call builds a new
 * PushServiceConnection from the SSL flag, preference store factory and context, passed in a
 * different order than received.
 */
package com.facebook.rti.common.config.configurator;

import android.content.Context;

import com.facebook.rti.common.preferences.interfaces.PreferenceStoreFactory;
import com.facebook.rti.mqtt.manager.connection.Connection;
import com.facebook.rti.mqtt.manager.connection.ConnectionFactory;
import com.facebook.rti.push.service.connection.PushServiceConnection;

class PushConnectionFactory implements ConnectionFactory {
  @Override
  public Connection createConnection(
      PreferenceStoreFactory prefStoreFactory, Context applicationContext, boolean useSsl) {
    return new PushServiceConnection(useSsl, prefStoreFactory, applicationContext);
  }
}
