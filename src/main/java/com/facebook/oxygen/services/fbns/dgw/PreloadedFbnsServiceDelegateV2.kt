package com.facebook.oxygen.services.fbns.dgw

import android.content.Context
import android.content.Intent
import com.facebook.oxygen.services.fbns.filter.PushPackageFilter
import com.facebook.rti.common.config.DynamicAuthSelector
import com.facebook.rti.common.config.FbnsConfig
import com.facebook.rti.common.fbnssecureintent.SecureContextHelper
import com.facebook.rti.common.fbnssecureintent.SecureIntentSender
import com.facebook.rti.common.fbnssecureintent.SignatureVerifiedIntent
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentBuilder
import com.facebook.rti.common.preferences.interfaces.PreferenceStoreFactory
import com.facebook.rti.common.preferences.interfaces.RtiPreferencesKeys
import com.facebook.rti.notifgateway.tokenbinding.TokenBindingIdManager
import com.facebook.rti.notifgateway.tokenbinding.TokenBindingProvider
import com.facebook.rti.notifgateway.tokenbinding.TokenBindingProviderFactory
import com.facebook.rti.pushv2.config.FbnsBootstrapConfig
import com.facebook.rti.pushv2.config.FbnsNetworkConfig
import com.facebook.rti.pushv2.service.FbnsServiceDelegateV2
import com.facebook.service.delegate.DelegatingService
import javax.inject.Provider

/**
 * The push service's delegate on the DGW gateway, as PreloadedFbnsService names it. Senders on
 * the push package filter's block list are refused while the filter is enabled. The gateway
 * endpoint may be overridden by the "dgw_endpoint_override" setting in the FBNS config store.
 */
class PreloadedFbnsServiceDelegateV2(parent: DelegatingService) : FbnsServiceDelegateV2(parent) {

  @JvmField val pushPackageFilter: Provider<PushPackageFilter> = Provider { PushPackageFilter() }

  private val packageFilter = DgwPackageFilter(this)

  override fun isIntentSenderValid(intent: Intent?): Boolean {
    val sender = intent?.let { SecureContextHelper.Builder().setContext(getContext()).build().getSenderPackage(it) }
    if (sender != null && pushPackageFilter.get().isFilterEnabled && packageFilter.isPackageBlocked(sender)) {
      return false
    }
    return super.isIntentSenderValid(intent)
  }

  override fun getNetworkConfig(): FbnsNetworkConfig {
    val endpointOverride =
        FbnsConfig.getInstance()
            .getPreferencesManager(getContext())
            .create(getContext(), "rti.mqtt." + RtiPreferencesKeys.OXYGEN_FBNS_CONFIG.key)
            .getString("dgw_endpoint_override", "") ?: ""
    return FbnsNetworkConfig(TokenBindingFactory, true, endpointOverride)
  }

  override fun getBootstrapConfig(): FbnsBootstrapConfig =
      FbnsBootstrapConfig(DynamicAuthSelector(authMethods), false, false, null, false)

  private object TokenBindingFactory : TokenBindingProviderFactory {
    override fun build(
        context: Context,
        preferencesManagerProvider: PreferenceStoreFactory,
        useEcdsaKey: Boolean,
    ): TokenBindingProvider = TokenBindingIdManager(context, useEcdsaKey, preferencesManagerProvider)
  }

  companion object {
    private val authMethods: Map<Int, SecureIntentBuilder> =
        mapOf(
            0 to SecureIntentSender.SecureIntentSenderBuilder(),
            1 to SignatureVerifiedIntent.SignatureVerifiedIntentBuilder())
  }
}
