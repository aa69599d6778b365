/*
 * Configuration object built through the nested Builder that implements FbnsConfig's abstract
 * accessors. Plain values (app identity strings, package sets, port map, signatures) default to
 * empty and are returned exactly as stored. Collaborators (intent handle factory, SSL factory,
 * preference store factory, connection factory, logging switch) are each held in an Optional2, and
 * the matching accessor delegates to or returns the bound one, throwing RuntimeException when none
 * was set. Callers must therefore set every collaborator they will later request before calling
 * build(), since nothing checks this earlier.
 */
package com.facebook.rti.common.config;

import android.content.Context;
import android.content.Intent;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentHandle;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentHandleFactory;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentTarget;
import com.facebook.rti.common.logging.LoggingSwitch;
import com.facebook.rti.common.preferences.interfaces.PreferenceStoreFactory;
import com.facebook.rti.mqtt.common.ssl.api.SslContext;
import com.facebook.rti.mqtt.common.ssl.api.SslFactory;
import com.facebook.rti.mqtt.manager.connection.ConnectionFactory;
import com.facebook.secure.trustedapp.signatures.AppSignatureHash;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

@Nullsafe(Nullsafe.Mode.RUNTIME)
public class DefaultFbnsConfig extends FbnsConfig {

  /**
   * Defaults to the empty string when the builder's setter is never called; a null passed to that
   * setter is stored as is.
   */
  private final String appId;
  private final String appVersion;
  private final String appName;
  /**
   * Held by reference from the builder, so later changes the caller makes to the set it passed
   * show through getTrustedPackages(); the default is the immutable empty set.
   */
  private final Set<String> trustedPackages;
  private final Map<String, Integer> servicePorts;
  private final Set<AppSignatureHash> appSignatures;
  private final Map<String, Integer> versionCodes;
  /**
   * Each Optional2 field stays empty unless its builder setter ran, and the accessor below that
   * reads it throws RuntimeException while it is empty.
   */
  private final Optional2<SecureIntentHandleFactory> intentSelector;
  private final Optional2<SslFactory> sslSocketFactoryAdapterBuilder;
  private final Optional2<PreferenceStoreFactory> preferencesManagerProvider;
  private final Optional2<ConnectionFactory> mqttIdManagerBuilder;
  private final Optional2<LoggingSwitch> statsLogSwitcher;
  private final Set<String> blockedPackages;

  /**
   * Copies each builder field reference; builder setters replace fields rather than change them,
   * so calling them again after build() leaves this instance as it was.
   */
  private DefaultFbnsConfig(Builder b) {
    appId = b.appId;
    appVersion = b.appVersion;
    appName = b.appName;
    trustedPackages = b.trustedPackages;
    servicePorts = b.servicePorts;
    appSignatures = b.appSignatures;
    versionCodes = b.versionCodes;
    intentSelector = b.intentSelector;
    sslSocketFactoryAdapterBuilder = b.sslSocketFactoryAdapterBuilder;
    preferencesManagerProvider = b.preferencesManagerProvider;
    mqttIdManagerBuilder = b.mqttIdManagerBuilder;
    statsLogSwitcher = b.statsLogSwitcher;
    blockedPackages = b.blockedPackages;
  }

  @Override
  public String getAppId() {
    return appId;
  }

  @Override
  public String getAppVersion() {
    return appVersion;
  }

  @Override
  public String getAppName() {
    return appName;
  }

  @Override
  public Set<String> getTrustedPackages() {
    return trustedPackages;
  }

  @Override
  public Map<String, Integer> getServicePorts() {
    return servicePorts;
  }

  /**
   * Read by the base class's getTrustedAppVerifier and getSignatureHashes; with the default empty
   * set, getSignatureHashes returns an empty set.
   */
  @Override
  protected Set<AppSignatureHash> getAppSignatures() {
    return appSignatures;
  }

  @Override
  public LoggingSwitch getStatsLogSwitcher() {
    // Example: a config built without setStatsLogSwitcher reaches the throw below on every call,
    // so the failure shows at first use rather than at build().
    if (statsLogSwitcher.isPresent()) {
      return statsLogSwitcher.get();
    }

    throw new RuntimeException("IMqttStatsLogSwitcher not bound in FBNS Config Manager");
  }

  @Override
  public SecureIntentHandle createSecureIntentWithAuth(
      SecureIntentTarget intentInputTarget, Intent intent, String contextName) {
    // Both createSecureIntent overloads share this one factory; the three-argument form passes the
    // context name on to the factory's named createHandle.
    if (intentSelector.isPresent()) {
      return intentSelector.get().createHandle(intentInputTarget, intent, contextName);
    }

    throw new RuntimeException("IntentConfigProvider not bound in Fbns Config Manager");
  }

  @Override
  public SecureIntentHandle createSecureIntent(
      SecureIntentTarget intentInputTarget, Intent intent) {
    if (intentSelector.isPresent()) {
      return intentSelector.get().createHandle(intentInputTarget, intent);
    }

    throw new RuntimeException("IntentConfigProvider not bound in Fbns Config Manager");
  }

  @Override
  public SslContext createSslSocketFactoryAdapter(Context context) {
    // The factory is asked for an SslContext on each call, with the Context passed straight
    // through to it.
    if (sslSocketFactoryAdapterBuilder.isPresent()) {
      return sslSocketFactoryAdapterBuilder.get().createSslContext(context);
    }

    throw new RuntimeException("mSSLSocketFactoryAdapterBuilder not bound in Fbns Config Manager");
  }

  @Override
  public PreferenceStoreFactory getPreferencesManager(Context context) {
    if (preferencesManagerProvider.isPresent()) {
      return preferencesManagerProvider.get();
    }

    throw new RuntimeException("mPreferencesManagerProvider not bound in Fbns Config Manager");
  }

  @Override
  public ConnectionFactory getMqttIdManagerBuilder() {
    if (mqttIdManagerBuilder.isPresent()) {
      return mqttIdManagerBuilder.get();
    }

    throw new RuntimeException("MqttIdManagerBuilder not bound in Fbns Config Manager");
  }

  /**
   * Fields are package-private so DefaultFbnsConfig's constructor reads them directly; build() can
   * be called repeatedly, each time yielding a new config that captures the current field values.
   */
  public static final class Builder {

    /**
     * These defaults let build() succeed with no setters called: strings are empty and collections
     * are the immutable empty instances from Collections.
     */
    String appId = "";
    String appVersion = "";
    String appName = "";
    Set<String> trustedPackages = Collections.emptySet();
    Map<String, Integer> servicePorts = Collections.emptyMap();
    Set<AppSignatureHash> appSignatures = Collections.emptySet();
    Map<String, Integer> versionCodes = Collections.emptyMap();
    /**
     * Collaborators start as the shared empty Optional2, so an unset one fails only when its
     * accessor is called.
     */
    Optional2<SecureIntentHandleFactory> intentSelector = Optional2.empty();
    Optional2<SslFactory> sslSocketFactoryAdapterBuilder = Optional2.empty();
    Optional2<PreferenceStoreFactory> preferencesManagerProvider = Optional2.empty();
    Optional2<ConnectionFactory> mqttIdManagerBuilder = Optional2.empty();
    Optional2<LoggingSwitch> statsLogSwitcher = Optional2.empty();
    Set<String> blockedPackages = Collections.emptySet();

    public Builder() {}

    public Builder setAppId(String appId) {
      this.appId = appId;
      return this;
    }

    public Builder setAppVersion(String appVersion) {
      this.appVersion = appVersion;
      return this;
    }

    public Builder setAppName(String appName) {
      this.appName = appName;
      return this;
    }

    public Builder setTrustedPackages(Set<String> trustedPackages) {
      this.trustedPackages = trustedPackages;
      return this;
    }

    public Builder setServicePorts(Map<String, Integer> servicePorts) {
      this.servicePorts = servicePorts;
      return this;
    }

    public Builder setAppSignatures(Set<AppSignatureHash> appSignatures) {
      this.appSignatures = appSignatures;
      return this;
    }

    public Builder setVersionCodes(Map<String, Integer> versionCodes) {
      this.versionCodes = versionCodes;
      return this;
    }

    /**
     * Optional2.of throws NullPointerException on null, so passing null here fails at once instead
     * of leaving the collaborator unbound; the other collaborator setters behave the same.
     */
    public Builder setIntentSelector(SecureIntentHandleFactory intentSelector) {
      this.intentSelector = Optional2.of(intentSelector);
      return this;
    }

    public Builder setSslSocketFactoryAdapterBuilder(SslFactory sslSocketFactoryAdapterBuilder) {
      this.sslSocketFactoryAdapterBuilder = Optional2.of(sslSocketFactoryAdapterBuilder);
      return this;
    }

    public Builder setPreferencesManagerProvider(PreferenceStoreFactory preferencesManagerProvider) {
      this.preferencesManagerProvider = Optional2.of(preferencesManagerProvider);
      return this;
    }

    public Builder setMqttIdManagerBuilder(ConnectionFactory mqttIdManagerBuilder) {
      this.mqttIdManagerBuilder = Optional2.of(mqttIdManagerBuilder);
      return this;
    }

    public Builder setStatsLogSwitcher(LoggingSwitch statsLogSwitcher) {
      this.statsLogSwitcher = Optional2.of(statsLogSwitcher);
      return this;
    }

    public Builder setBlockedPackages(Set<String> blockedPackages) {
      this.blockedPackages = blockedPackages;
      return this;
    }

    /**
     * No validation happens here; missing collaborators surface later as RuntimeException from
     * their accessors.
     */
    public DefaultFbnsConfig build() {
      return new DefaultFbnsConfig(this);
    }
  }
}
