package com.facebook.rti.common.config.configurator;

import android.content.pm.Signature;

import com.facebook.oxygen.sdk.signatures.TrustedSignatures;
import com.facebook.secure.trustedapp.signatures.AppSignatureHash;
import com.google.common.hash.Hashing;

import java.util.HashSet;

/** The signing certificates of the trusted apps: the maker's release certificates, by SHA-256. */
class BaseFbnsConfigManager$3 extends HashSet<AppSignatureHash> {
  BaseFbnsConfigManager$3() {
    for (Signature signature :
        new Signature[] {
          TrustedSignatures.certificateOne,
          TrustedSignatures.certificateTwo,
          TrustedSignatures.certificateThree
        }) {
      add(AppSignatureHash.fromSha256(Hashing.sha256().hashBytes(signature.toByteArray()).asBytes()));
    }
  }
}
