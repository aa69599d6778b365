/*
 * Supplies the native client's credentials: with config.useJwtAuth set it reports auth type 21 and
 * a JWT signed with the token binding key pair, otherwise auth type 4 and no token.
 */
package com.facebook.rti.notifgateway

import com.facebook.rti.notifgateway.interfaces.AuthCredentialProvider
import com.facebook.rti.notifgateway.tokenbinding.JwtSigner
import com.facebook.rti.notifgateway.tokenbinding.TokenBindingProvider

/**
 * AuthCredentialProvider for the native NGW client.
 */
class JwtAuthCredentialProvider internal constructor(
    private val config: NotifGatewayDGWClientConfig,
    private val tokenBinding: TokenBindingProvider,
) : AuthCredentialProvider {
    override val authType: Int get() = if (config.useJwtAuth) 21 else 4

    override val authToken: String? get() {
        if (!config.useJwtAuth) return null

        // Null when the provider has no key pair, so the client gets no token even in JWT mode.
        val keyPair = tokenBinding.getKeyPair() ?: return null
        return JwtSigner.createJwt(keyPair, tokenBinding.getTokenBindingId())
    }
}
