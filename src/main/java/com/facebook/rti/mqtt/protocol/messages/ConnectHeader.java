/*
 * Immutable holder of the values encodeConnectFlags packs into the flags byte, plus the protocol
 * version and keep alive.
 */
package com.facebook.rti.mqtt.protocol.messages;

/** The CONNECT variable header: protocol level, connect flags and keep alive. */
public class ConnectHeader {
  public final int protocolVersion;
  public final boolean hasUserName;
  public final boolean hasPassword;
  public final boolean willFlag;
  public final boolean willRetain;
  /**
   * Only the low two bits reach the flags byte, at bits 3 and 4: willQos 1 sets 0x08, 2 sets 0x10,
   * and 5 is masked down to 1.
   */
  public final int willQos;
  public final boolean cleanSession;
  public final int keepAlive;

  public ConnectHeader(
      int protocolVersion,
      boolean hasUserName,
      boolean hasPassword,
      boolean willFlag,
      boolean willRetain,
      int willQos,
      boolean cleanSession,
      int keepAlive) {
    this.protocolVersion = protocolVersion;
    this.hasUserName = hasUserName;
    this.hasPassword = hasPassword;
    this.willFlag = willFlag;
    this.willRetain = willRetain;
    this.willQos = willQos;
    this.cleanSession = cleanSession;
    this.keepAlive = keepAlive;
  }
}
