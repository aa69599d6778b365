/*
 * Single factory method from an application context to an SslContext.
 */
package com.facebook.rti.mqtt.common.ssl.api;

import android.content.Context;

/** Makes the SslContext of the push connection. */
public interface SslFactory {
  SslContext createSslContext(Context applicationContext);
}
