/*
 * Abstract configuration that subclasses fill with app identity, trusted packages, service ports,
 * signatures and factories for intent handles, SSL contexts, preference stores and connections.
 * The shared instance comes from FbnsConfigProviderHook through getInstance(). Two concrete
 * methods build on getAppSignatures(): one wraps the signatures in a TrustedAppChecker, the other
 * turns them into a set of hash strings.
 */
package com.facebook.rti.common.config;

import android.content.Context;
import android.content.Intent;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.config.providerhook.FbnsConfigProviderHook;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentHandle;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentTarget;
import com.facebook.rti.common.logging.LoggingSwitch;
import com.facebook.rti.common.preferences.interfaces.PreferenceStoreFactory;
import com.facebook.rti.mqtt.common.ssl.api.SslContext;
import com.facebook.rti.mqtt.manager.connection.ConnectionFactory;
import com.facebook.secure.trustedapp.TrustedAppChecker;
import com.facebook.secure.trustedapp.signatures.AppSignatureHash;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Nullsafe(Nullsafe.Mode.RUNTIME)
public abstract class FbnsConfig {

  public static FbnsConfig getInstance() {
    // The provider is cast at run time; if the hook holds an object that is not an FbnsConfig,
    // this throws ClassCastException.
    return (FbnsConfig) FbnsConfigProviderHook.getProvider();
  }

  public abstract String getAppId();

  public abstract String getAppVersion();

  public abstract String getAppName();

  public abstract Set<String> getTrustedPackages();

  public abstract Map<String, Integer> getServicePorts();

  protected abstract Set<AppSignatureHash> getAppSignatures();

  public abstract LoggingSwitch getStatsLogSwitcher();

  /** Create secure intent handle with a context name */
  public abstract SecureIntentHandle createSecureIntentWithAuth(
      SecureIntentTarget intentInputTarget, Intent intent, String contextName);

  /** Create secure intent handle */
  public abstract SecureIntentHandle createSecureIntent(
      SecureIntentTarget intentInputTarget, Intent intent);

  public abstract SslContext createSslSocketFactoryAdapter(Context context);

  public abstract PreferenceStoreFactory getPreferencesManager(Context context);

  public abstract ConnectionFactory getMqttIdManagerBuilder();

  public TrustedAppChecker getTrustedAppVerifier() {
    // Each call invokes forSignatures afresh with the current signatures rather than keeping a
    // checker.
    return TrustedAppChecker.forSignatures(getAppSignatures());
  }

  /**
   * When useBase64 is false, the signatures are first written as hex. Either way, each resulting
   * element adds its hash string.
   */
  public final Set<String> getSignatureHashes(boolean useBase64) {
    // A fresh HashSet per call collapses duplicate hash strings, so the result can hold fewer
    // entries than there are signatures.
    Set<String> result = new HashSet<>();

    for (AppSignatureHash signature :
        useBase64
            ? getAppSignatures()
            : AppSignatureHash.toHex(getAppSignatures())) {
      result.add(signature.getHash());
    }

    // Wrapped so callers cannot change it; an empty signature set gives an empty result.
    return Collections.unmodifiableSet(result);
  }
}
