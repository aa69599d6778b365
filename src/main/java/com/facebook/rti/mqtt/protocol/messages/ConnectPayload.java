/*
 * Immutable bundle of what one connect sends: client identifier, user name object, password bytes,
 * will topic and message, and the extras and override strings.
 */
package com.facebook.rti.mqtt.protocol.messages;

/** The payload of a CONNECT message, which ConnectEncoder writes as the connect struct. */
public class ConnectPayload {
  public final String clientIdentifier;
  public final ConnectPayloadUserName userName;
  public final byte[] password;
  public final String willTopic;
  public final String willMessage;
  public final String connectExtras;
  public final String phpOverride;

  public ConnectPayload(
      String clientIdentifier,
      ConnectPayloadUserName userName,
      byte[] password,
      String willTopic,
      String willMessage,
      String connectExtras,
      String phpOverride) {
    this.clientIdentifier = clientIdentifier;
    this.userName = userName;
    this.password = password;
    this.willTopic = willTopic;
    this.willMessage = willMessage;
    this.connectExtras = connectExtras;
    this.phpOverride = phpOverride;
  }

  @Override
  public String toString() {
    // Only the client identifier and user name are printed; the password, will fields, extras and
    // override stay out of the string.
    return "ConnectPayload {client_identifier = " + clientIdentifier + ", user_name = " + userName + "}";
  }
}
