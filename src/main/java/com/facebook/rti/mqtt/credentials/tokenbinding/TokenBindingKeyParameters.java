/*
 * Lists the key parameter kinds, each with the numeric code written as one byte at the start of a
 * token binding key block.
 */
package com.facebook.rti.mqtt.credentials.tokenbinding;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public enum TokenBindingKeyParameters {
  RSA2048_PKCS15(0),
  RSA2048_PSS(1),
  ECDSAP256(2),
  /**
   * 239 is above the signed byte range, so getEncoded yields -17 while getValue keeps 239.
   */
  ED25519_EXPERIMENTAL(239);

  private int mValue;

  TokenBindingKeyParameters(int value) {
    this.mValue = value;
  }

  public byte getEncoded() {
    return (byte) mValue;
  }

  public int getValue() {
    return mValue;
  }
}
