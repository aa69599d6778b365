/*
 * Four constants with no fields or methods; only their identity matters.
 */
package com.facebook.rti.mqtt.common.analytics;

/** Why the push service started (and connected). */
public enum ConnectTriggerReason {
  SERVICE_START,
  FBNS_REGISTER,
  FBNS_REGISTER_RETRY,
  FBNS_UNREGISTER
}
