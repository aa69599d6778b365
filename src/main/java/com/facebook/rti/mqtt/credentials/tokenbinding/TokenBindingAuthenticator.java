/*
 * Adapts a token binding id manager to the MQTT authenticator contract. The constructor builds a
 * store manager and passes the feature gate's flag as that manager's fallback switch. It then
 * tries to build the id manager over the ids preference store, and any exception leaves the id
 * manager null. Each override checks that field first and returns an empty or zero default when it
 * is null. So isEnabled reports whether setup succeeded, while supportsTokenBinding stays true
 * either way.
 */
package com.facebook.rti.mqtt.credentials.tokenbinding;

import android.annotation.SuppressLint;
import android.content.Context;

import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.preferences.interfaces.PreferenceStore;
import com.facebook.rti.common.preferences.interfaces.PreferenceStoreFactory;
import com.facebook.rti.common.preferences.interfaces.RtiPreferencesKeys;
import com.facebook.rti.push.service.auth.MqttAuthenticator;

import java.net.Socket;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.annotation.Nullable;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class TokenBindingAuthenticator extends MqttAuthenticator {

  @Nullable private final TokenBindingIdManager idManager;
  private final TokenBindingStoreManager storeManager;

  @SuppressLint("CatchGeneralException")
  public TokenBindingAuthenticator(boolean serviceEnabled, PreferenceStoreFactory preferenceStoreFactory, Context context, TokenBindingFeatureGate tokenBindingFeatureGate) {
    super(serviceEnabled, preferenceStoreFactory, context);
    storeManager = new TokenBindingStoreManager(context, tokenBindingFeatureGate.isTokenBindingEnabled(), preferenceStoreFactory);
    TokenBindingIdManager temp = null;

    try {
      // Opens the same "rti.mqtt." ids store name that the store manager uses for its own ids
      // preferences.
      PreferenceStore idStore = preferenceStoreFactory.create(context, "rti.mqtt." + RtiPreferencesKeys.IDS.getKey());
      temp = new TokenBindingIdManager(storeManager, idStore);
    } catch (Exception e) {
      DebugLog.info("TokenBindingIdManager", "Failed to init secure auth authenticator. Falling back to legacy auth", e);
    } finally {
      // Assigning in finally sets the final field exactly once, on both the success path and the
      // failure path.
      idManager = temp;
    }
  }

  private boolean hasIdManager() {
    return idManager != null;
  }

  @Override
  public byte[] getTokenBinding(Socket socket) {
    // Without an id manager no binding message is built, and an empty array is returned instead.
    if (idManager == null) {
      return new byte[0];
    }
    return idManager.createTokenBindingMessage(socket);
  }

  @Override
  public String getKeyAlias() {
    if (idManager == null) {
      return "";
    }
    return idManager.getTokenBindingId().getKeyAlias();
  }

  @Override
  public String getKeyParams() {
    if (idManager == null) {
      return "";
    }
    return idManager.getTokenBindingId().getKeyParameters().toString();
  }

  @Override
  public long getTimestamp() {
    if (idManager == null) {
      return 0L;
    }
    return idManager.getTokenBindingId().getTimestamp();
  }

  @Override
  public boolean rotateKeys() {
    if (idManager == null) {
      return false;
    }
    // Only the three checked key-generation exceptions are logged and turned into false; any other
    // exception reaches the caller.
    try {
      return idManager.rotateKeys();
    } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchProviderException e) {
      DebugLog.error("TokenBindingIdManager", "Error rotating keys", e);
      return false;
    }
  }

  public interface TokenBindingFeatureGate {
    boolean isTokenBindingEnabled();
  }

  @Override
  public boolean isEnabled() {
    return hasIdManager();
  }

  @Override
  public boolean supportsTokenBinding() {
    return true;
  }
}
