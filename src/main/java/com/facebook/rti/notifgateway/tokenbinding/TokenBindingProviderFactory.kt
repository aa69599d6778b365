package com.facebook.rti.notifgateway.tokenbinding

import android.content.Context
import com.facebook.rti.common.preferences.interfaces.PreferenceStoreFactory

/**
 * Abstraction that provides the token binding provider for the native NGW stack.
 */
interface TokenBindingProviderFactory {
    /**
     * useEcdsaKey chooses the key. JWT signing needs an ECDSA key pair from getKeyPair.
     */
    fun build(
        context: Context,
        preferencesManagerProvider: PreferenceStoreFactory,
        useEcdsaKey: Boolean,
    ): TokenBindingProvider
}
