/*
 * A stateless SslContext that asks the platform on each call.
 */
package com.facebook.rti.mqtt.common.ssl.impl;

import com.facebook.rti.mqtt.common.ssl.api.SslContext;

import javax.net.ssl.SSLSocketFactory;

/** The platform's default TLS socket factory (system trust store). */
public class DefaultSslContext implements SslContext {
  @Override
  public SSLSocketFactory getSocketFactory() {
    // getDefault is declared to return SocketFactory, hence the cast.
    return (SSLSocketFactory) SSLSocketFactory.getDefault();
  }
}
