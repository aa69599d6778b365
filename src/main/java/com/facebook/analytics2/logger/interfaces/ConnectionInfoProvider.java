/*
 * A single getter returning the connection description as one string.
 */
package com.facebook.analytics2.logger.interfaces;

/** Describes the current network connection (for example "wifi-none") for upload requests. */
public interface ConnectionInfoProvider {
  String getConnectionInfo();
}
