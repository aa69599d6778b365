/*
 * Supplies token-binding providers for the in-app delegate; each build call returns a new
 * TokenBindingIdManager.
 */
package com.facebook.rti.pushv2.inapp

import android.content.Context
import com.facebook.rti.common.preferences.interfaces.PreferenceStoreFactory
import com.facebook.rti.notifgateway.tokenbinding.TokenBindingIdManager
import com.facebook.rti.notifgateway.tokenbinding.TokenBindingProvider
import com.facebook.rti.notifgateway.tokenbinding.TokenBindingProviderFactory

class GatewayClientFactory internal constructor(private val delegate: InappFbnsServiceDelegate) : TokenBindingProviderFactory {
    /**
     * The Context passed in is not used: the manager gets the delegate's context, together with
     * the given local-generation flag and preference factory.
     */
    override fun build(
        context: Context,
        preferencesManagerProvider: PreferenceStoreFactory,
        enableLocalGeneration: Boolean
    ): TokenBindingProvider = TokenBindingIdManager(delegate.getContext(), enableLocalGeneration, preferencesManagerProvider)
}
