/*
 * Builds this device's token binding id once, at construction, through the store manager. It
 * reuses the stored key when its parameters are on record; otherwise it gets or creates a key pair
 * and records its alias and creation time. Later calls only read the id it holds.
 */
package com.facebook.rti.mqtt.credentials.tokenbinding;

import com.facebook.rti.common.preferences.interfaces.PreferenceStore;

import java.io.IOException;

/**
 * Holds this device's token binding id: the stored key when its parameters are on record,
 * otherwise a new P-256 key whose parameters are then stored.
 */
public class CoreTokenBindingIdManager {
  private static final String CURVE = "secp256r1";
  private static final String DIGEST = "SHA-256";

  private final TokenBindingId tokenBindingId;

  public CoreTokenBindingIdManager(TokenBindingStoreManager storeManager, PreferenceStore prefs)
      throws Exception {
    TokenBindingStorageParams params = storeManager.getStoredParams();
    if (params != null) {
      tokenBindingId =
          new EcdsaTokenBindingId(storeManager.loadKeyPair(params.getKeyAlias()), params.getDate());
    } else {
      // The key is obtained before the parameters are written. The same now value is both stored
      // and handed to the id, so a later load from the stored parameters reproduces this
      // timestamp.
      TokenBindingKeyHolder holder = storeManager.getOrCreateKeyPair(CURVE, DIGEST);
      long now = System.currentTimeMillis();
      storeManager.storeParams(
          new TokenBindingStorageParams(now, TokenBindingKeyParameters.ECDSAP256, holder.getKeyAlias()));
      tokenBindingId = new EcdsaTokenBindingId(holder, now);
    }
  }

  public TokenBindingId getTokenBindingId() {
    return tokenBindingId;
  }

  /** The Sec-Token-Binding message for the connection's exported keying material. */
  public byte[] getTokenBindingForEkm(byte[] ekm) throws IOException {
    return tokenBindingId.buildBindingMessage(ekm);
  }
}
