/*
 * Base class for a token binding identifier that serializes itself into a binding message. The
 * message is a type byte, then the key block, then a two-byte big-endian signature length, then
 * the signature over the supplied TLS exporter keying material, then an empty two-byte extensions
 * field. Subclasses supply the public key bytes and the signature. The key block prefixes those
 * public key bytes with the key parameters byte and a two-byte length.
 */
package com.facebook.rti.mqtt.credentials.tokenbinding;

import com.facebook.infer.annotation.Nullsafe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class TokenBindingId {

  /**
   * The numeric values become the first byte of the binding message.
   */
  protected enum TokenBindingType {
    PROVIDED_TOKEN_BINDING(0),
    REFERRED_TOKEN_BINDING(1);

    private final int mValue;

    TokenBindingType(int value) {
      this.mValue = value;
    }

    public byte getEncoded() {
      return (byte) mValue;
    }
  }

  protected final long mTimestamp;
  protected TokenBindingKeyParameters keyParameters;
  protected TokenBindingType tokenType;

  public TokenBindingId(
      TokenBindingType tokenType, TokenBindingKeyParameters keyParameters, long timestamp) {
    this.tokenType = tokenType;
    this.keyParameters = keyParameters;
    mTimestamp = timestamp;
  }

  abstract byte[] getPublicKeyBytes();

  abstract byte[] computeSignature(byte[] message);

  abstract String getBindingName();

  public abstract String getExposedId();

  public abstract void refresh();

  public long getTimestamp() {
    return mTimestamp;
  }

  public TokenBindingKeyParameters getKeyParameters() {
    return this.keyParameters;
  }

  public byte[] buildBindingMessage(byte[] tlsExporterKeyMaterial) throws IOException {
    // Only the exporter material is signed; the key block is written beside the signature, not
    // signed.
    byte[] keyId = buildKeyBlock();

    byte[] signature = computeSignature(tlsExporterKeyMaterial);

    // This is only the buffer's starting capacity; for example, a 68-byte key block and a 64-byte
    // signature give 1 + 68 + 2 + 64 + 2 = 137.
    int bytesSize =
        1 /* tokenbinding type */
            + keyId.length
            + 2 /* signature length */
            + signature.length
            + 2; /* length of extensions in bytes */

    ByteArrayOutputStream messageBuffer = new ByteArrayOutputStream(bytesSize);

    messageBuffer.write(this.tokenType.getEncoded());
    messageBuffer.write(keyId);
    // Writes the length big-endian in two bytes, so 72 becomes 0x00 0x48; this encodes lengths up
    // to 65535.
    messageBuffer.write(new byte[] {(byte) (signature.length >> 8), (byte) (signature.length)});
    messageBuffer.write(signature);
    // These two zero bytes give an extensions length of 0.
    messageBuffer.write(0);
    messageBuffer.write(0);

    return messageBuffer.toByteArray();
  }

  public byte[] buildKeyBlock() throws IOException {

    byte[] publicKey = getPublicKeyBytes();

    int bytesSize =
        1 /* key parameter */
            + 2 /* public key length */
            + publicKey.length /* public key bytes */;

    ByteArrayOutputStream tokenBindingMessagePrefixBuffer = new ByteArrayOutputStream(bytesSize);

    tokenBindingMessagePrefixBuffer.write(keyParameters.getEncoded());
    // Same two-byte big-endian length scheme as the signature length.
    tokenBindingMessagePrefixBuffer.write(
        new byte[] {(byte) (publicKey.length >> 8), (byte) (publicKey.length)});
    tokenBindingMessagePrefixBuffer.write(publicKey);

    return tokenBindingMessagePrefixBuffer.toByteArray();
  }
}
