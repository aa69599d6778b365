/*
 * Single getter; DefaultSslContext implements it with the platform default factory.
 */
package com.facebook.rti.mqtt.common.ssl.api;

import javax.net.ssl.SSLSocketFactory;

/** Gives the socket factory for the push connection's TLS sockets. */
public interface SslContext {
  SSLSocketFactory getSocketFactory();
}
