/*
 * Configures the push service delegate for the gateway. getNetworkConfig supplies the token
 * binding factory and an optional endpoint. getDgwClientConfig switches streams to JWT auth and
 * fills both device ids from TerminalInterceptor and FamilyDeviceIdHolder. getBootstrapConfig
 * chooses between two secure-intent builders by method number. The ids are read each time the
 * client config is built, so a store installed or a family id set later appears in the next build;
 * until then the fields are empty strings.
 */
package com.facebook.oxygen.services.fbns.dgw

import android.content.Context
import com.facebook.oxygen.services.fbns.FamilyDeviceIdHolder
import com.facebook.oxygen.services.fbns.TerminalInterceptor
import com.facebook.oxygen.services.fbns.filter.PushPackageFilter
import com.facebook.rti.common.config.DynamicAuthSelector
import com.facebook.rti.common.config.FbnsConfig
import com.facebook.rti.common.fbnssecureintent.SecureIntentSender
import com.facebook.rti.common.fbnssecureintent.SignatureVerifiedIntent
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentBuilder
import com.facebook.rti.common.preferences.interfaces.PreferenceStoreFactory
import com.facebook.rti.common.preferences.interfaces.RtiPreferencesKeys
import com.facebook.rti.notifgateway.NotifGatewayDGWClientConfig
import com.facebook.rti.notifgateway.tokenbinding.TokenBindingIdManager
import com.facebook.rti.notifgateway.tokenbinding.TokenBindingProvider
import com.facebook.rti.notifgateway.tokenbinding.TokenBindingProviderFactory
import com.facebook.rti.pushv2.config.FbnsBootstrapConfig
import com.facebook.rti.pushv2.config.FbnsNetworkConfig
import com.facebook.rti.pushv2.service.FbnsServiceDelegateV2
import com.facebook.service.delegate.DelegatingService
import javax.inject.Provider

/**
 * The push service's delegate on the DGW gateway, as PreloadedFbnsService names it. Its push
 * package filter (QE allow and block lists) is what DgwPackageFilter reads. The gateway endpoint
 * may be overridden by the "dgw_endpoint_override" setting in the FBNS config store.
 */
class PreloadedFbnsServiceDelegateV2(parent: DelegatingService) : FbnsServiceDelegateV2(parent) {

  /**
   * Each get() builds a new PushPackageFilter instead of sharing one instance.
   */
  @JvmField val pushPackageFilter: Provider<PushPackageFilter> = Provider { PushPackageFilter() }

  override fun getNetworkConfig(): FbnsNetworkConfig {
    // An empty override, whether stored as "" or absent (getString returning null), is passed on
    // as "".
    val endpointOverride =
        FbnsConfig.getInstance()
            .getPreferencesManager(getContext())
            .create(getContext(), "rti.mqtt." + RtiPreferencesKeys.OXYGEN_FBNS_CONFIG.key)
            .getString("dgw_endpoint_override", "") ?: ""
    return FbnsNetworkConfig(TokenBindingFactory, true, endpointOverride)
  }

  /** The token binding key is the ECDSA key that signs the JWT auth below. */
  override fun isIdManagerSecureAuthEnabled(): Boolean = true

  /**
   * Streams authenticate with a JWT signed by the token binding key and carry the device id and
   * the family device id the configuration provider was given.
   */
  override fun getDgwClientConfig(): NotifGatewayDGWClientConfig =
      NotifGatewayDGWClientConfig().apply {
        useJwtAuth = true
        deviceId = TerminalInterceptor.getDeviceId()
        // Sent as "" until the configuration provider has set an id.
        familyDeviceId = FamilyDeviceIdHolder.get() ?: ""
      }

  override fun getBootstrapConfig(): FbnsBootstrapConfig =
      FbnsBootstrapConfig(DynamicAuthSelector(authMethods), false, false, null, false)

  /**
   * Holds no state, so one object serves every build call; each call still creates a new
   * TokenBindingIdManager.
   */
  private object TokenBindingFactory : TokenBindingProviderFactory {
    override fun build(
        context: Context,
        preferencesManagerProvider: PreferenceStoreFactory,
        useEcdsaKey: Boolean,
    ): TokenBindingProvider =
        // A key pair kept in preferences stands in where the Android KeyStore fails.
        TokenBindingIdManager(context, true, preferencesManagerProvider, useEcdsaKey)
  }

  companion object {
    /**
     * The keys are the auth method numbers that DynamicAuthSelector chooses from; the map is built
     * once and shared by all delegates.
     */
    private val authMethods: Map<Int, SecureIntentBuilder> =
        mapOf(
            0 to SecureIntentSender.SecureIntentSenderBuilder(),
            1 to SignatureVerifiedIntent.SignatureVerifiedIntentBuilder())
  }
}
