package com.facebook.mobileidservices.feo2.core.crypto;

import com.google.crypto.tink.proto.KeyData;
import com.google.crypto.tink.proto.KeyStatusType;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.proto.ah;
import com.google.crypto.tink.proto.az;
import com.google.crypto.tink.proto.bw;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.z;

import java.io.IOException;
import java.security.GeneralSecurityException;

class RawKeysetReader implements com.google.crypto.tink.q {

  final byte[] rawKey;

  RawKeysetReader(byte[] rawKey) {
    this.rawKey = rawKey;
  }

  @Override
  public bw a() throws IOException {
    try {
      com.google.crypto.tink.k template =
          z.a("type" + ".googleapis.com/google.crypto.tink.AesGcmKey", com.google.crypto.tink.b_2.class);

      final ah rawKey = ah.c().a(template.b()).a(ByteString.a(this.rawKey)).i();
      final KeyData keyData = KeyData.d().a(template.a()).a(KeyData.KeyMaterialType.SYMMETRIC)
              .a(ByteString.a(rawKey.l())).i();
      final bw.b_2 tinkKey = bw.b_2.i().a(keyData)
              .a(1).a(KeyStatusType.ENABLED).a(OutputPrefixType.RAW).i();
      final bw keyset = bw.d().a(tinkKey).a(tinkKey.d()).i();

      return keyset;
    } catch (GeneralSecurityException e) {
      throw new IOException("Error importing AEAD key", e);
    }
  }

  @Override
  public az b() {
    throw new UnsupportedOperationException();
  }
}
