/*
 * Maps each client info field to its exact JSON key, which often differs from the constant's name.
 */
package com.facebook.rti.mqtt.protocol.messages;

/** The keys of the client info JSON that ConnectPayloadUserName.fromJson reads. */
public enum ClientInfoField {
  USER_ID("user_id"),
  AGENT("user_agent"),
  CAPABILITIES("capabilities"),
  CLIENT_MQTT_SESSION_ID("mqtt_session_id"),
  NETWORK_TYPE("network_type"),
  NETWORK_SUBTYPE("network_subtype"),
  MAKE_USER_AVAILABLE_IN_FOREGROUND("chat_on"),
  NO_AUTOMATIC_FOREGROUND("no_auto_fg"),
  DEVICE_ID("device_client_id"),
  DEVICE_SECRET("device_client_secret"),
  INITIAL_FOREGROUND_STATE("fg_keepalive"),
  ENDPOINT_CAPABILITIES("endpoint_capabilities"),
  PUBLISH_FORMAT("publish_format"),
  CLIENT_TYPE("client_type"),
  APP_ID("app_id"),
  SUBSCRIBE_TOPICS("subscribe_topics"),
  CONNECT_HASH("connect_payload_hash"),
  DATACENTER_PREFERENCE("datacenter_preference"),
  CLIENT_STACK("client_stack"),
  APP_SPECIFIC_INFO("app_specific_info"),
  LOGGER_USER_ID("logger_user_id"),
  NETWORK_TYPE_INFO("network_type_info");

  /**
   * Renaming a constant leaves its key unchanged, but editing the string changes what gets read.
   * For example, MAKE_USER_AVAILABLE_IN_FOREGROUND reads "chat_on" and DEVICE_ID reads
   * "device_client_id".
   */
  private final String jsonKey;

  ClientInfoField(String jsonKey) {
    this.jsonKey = jsonKey;
  }

  public String getJsonKey() {
    return jsonKey;
  }
}
