/*
 * Tink KeysetReader that turns raw symmetric key bytes into a one-key AES-GCM keyset, so
 * CleartextKeysetHandle can load a key that never existed as a Tink keyset.
 */
package com.facebook.mobileidservices.feo2.core.crypto;

import com.google.crypto.tink.proto.KeyData;
import com.google.crypto.tink.proto.KeyStatusType;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.proto.AesGcmKey;
import com.google.crypto.tink.proto.EncryptedKeyset;
import com.google.crypto.tink.proto.Keyset;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.Registry;

import java.io.IOException;
import java.security.GeneralSecurityException;

class RawKeysetReader implements com.google.crypto.tink.KeysetReader {

  final byte[] rawKey;

  RawKeysetReader(byte[] rawKey) {
    this.rawKey = rawKey;
  }

  @Override
  public Keyset read() throws IOException {
    try {
      // Registry lookup fails with GeneralSecurityException unless AEAD config has been registered
      // first. That failure surfaces as the IOException below.
      com.google.crypto.tink.KeyManager<com.google.crypto.tink.Aead> template =
          Registry.getKeyManager("type" + ".googleapis.com/google.crypto.tink.AesGcmKey", com.google.crypto.tink.Aead.class);

      // ByteString.copyFrom copies the raw bytes, so later changes to the caller's array do not
      // affect the built keyset.
      final AesGcmKey rawKey = AesGcmKey.newBuilder().setVersion(template.getVersion()).setKeyValue(ByteString.copyFrom(this.rawKey)).build();
      final KeyData keyData = KeyData.newBuilder().setTypeUrl(template.getKeyType()).setKeyMaterialType(KeyData.KeyMaterialType.SYMMETRIC)
              .setValue(ByteString.copyFrom(rawKey.toByteArray())).build();
      // RAW output prefix means ciphertexts carry no Tink key-ID prefix. The fixed key ID 1 is
      // therefore never matched against ciphertext, and it serves only as the primary key ID.
      final Keyset.Key tinkKey = Keyset.Key.newBuilder().setKeyData(keyData)
              .setKeyId(1).setStatus(KeyStatusType.ENABLED).setOutputPrefixType(OutputPrefixType.RAW).build();
      final Keyset keyset = Keyset.newBuilder().addKey(tinkKey).setPrimaryKeyId(tinkKey.getKeyId()).build();

      return keyset;
    } catch (GeneralSecurityException e) {
      throw new IOException("Error importing AEAD key", e);
    }
  }

  @Override
  public EncryptedKeyset readEncrypted() {
    // Only read is supported. Loading through CleartextKeysetHandle uses read alone.
    throw new UnsupportedOperationException();
  }
}
