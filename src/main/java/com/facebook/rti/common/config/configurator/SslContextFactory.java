/*
 * SSL factory for the FBNS config; each call returns a new DefaultSslContext and does not use the
 * given application context.
 */
package com.facebook.rti.common.config.configurator;

import android.content.Context;

import com.facebook.rti.mqtt.common.ssl.api.SslContext;
import com.facebook.rti.mqtt.common.ssl.api.SslFactory;
import com.facebook.rti.mqtt.common.ssl.impl.DefaultSslContext;

class SslContextFactory implements SslFactory {
  @Override
  public SslContext createSslContext(Context applicationContext) {
    return new DefaultSslContext();
  }
}
