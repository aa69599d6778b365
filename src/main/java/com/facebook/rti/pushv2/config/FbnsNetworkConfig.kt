package com.facebook.rti.pushv2.config

import com.facebook.base.model.EmptyBase
import com.facebook.config.annotations.ProviderConfig
import com.facebook.rti.notifgateway.tokenbinding.TokenBindingProviderFactory

@ProviderConfig
public data class FbnsNetworkConfig(
    val idManagerBuilder: TokenBindingProviderFactory,
    val isHiPriChannelEnabled: Boolean,
    val endpointOverride: String
) : EmptyBase() {
    // Equality, hashing and text form come from the base class, not from the fields
    override fun equals(other: Any?): Boolean = super.equals(other)

    /**
     * Kept consistent with equals; both defer to the base class, ignoring the fields.
     */
    override fun hashCode(): Int = super.hashCode()

    override fun toString(): String = super.toString()
}
