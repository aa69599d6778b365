/*
 * Supplies server public keys by type, building each from an embedded encoded key string on first
 * request and caching it in a field for later calls. Only the FEO2 and SHARED types have keys, and
 * any other type throws IllegalArgumentException. Key parsing errors are also rethrown as
 * IllegalArgumentException.
 */
package com.facebook.mobileidservices.feo2.core.trust.keys

import com.facebook.mobileidservices.feo2.core.crypto.RecipientKey
import com.facebook.mobileidservices.feo2.core.trust.PublicKeyParser
import com.facebook.mobileidservices.feo2.core.trust.ServerKeyType
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException

class DefaultServerKeyProvider : com.facebook.mobileidservices.feo2.core.trust.ServerKeyProvider {
    private var feo2Key: RecipientKey? = null
    private var sharedKey: RecipientKey? = null

    /**
     * Synchronized so the null check and the creation of a cached key happen together, and
     * concurrent first calls share one key per type.
     */
    @Synchronized
    override fun getKeyHolder(type: ServerKeyType): RecipientKey {
        return when (type) {
            ServerKeyType.FEO2 -> {
                if (feo2Key == null) {
                    feo2Key = create(
                        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsqSmqEp2iVdfY7+Qxk86bRgL8F7cV2N+2aOuy8s6k+3mc//FtGxNub2sgxjj7HFFgvIIhT9TsXT9hvST6Js/C4Fb7JsBARzydGZBuveLTsjBuUFHQbrB59GfzC9Zu4iFtrtx2UMcEfx51hHyZohcnfn1fHCkQ6MDy/CiFHD50FcgukdaOJCJIe9xso8pGqp7G78N5YNhCJYEF25+/6qLtVCGj0sZYZj/IUKZUTGPNANi6L3qJ+GS89Tsj29bFbaQXVJWDmbCMVxcVKyV3DB2Vur/drezrqehdtOriEXpkZ9mEcpAhxvXVmAdp4f2e4TyZqOzSbB2xTGNZ+9RU4gNzwIDAQAB",
                        -45
                    )
                }
                // Non-null here because the branch above assigns it when it was null, and create
                // either returns a key or throws.
                feo2Key!!
            }
            ServerKeyType.SHARED ->{
                if (sharedKey == null){
                    sharedKey = DefaultServerKeyProvider.create(
                        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1sR8HIxlYwQzsf34RsLCO7dab2gxaVYEKRi1lOJNxAVIDHGfsgecO2E9uTZk7ybmy1e7wYOPbDkrxIriKg/M3v7swXjIen3RVLeb5pMRZQR2Fq9cKYbHAhaRoAMEAAyCP/Nc12GCuOgME9amzoCzuLNtujfBwbesD88SICA1npz77weoViaobS22de7bftJf4+WsmiFFjyQ2PUbMBDqnQRYl7oztrTnqD3pr4+sjYxr+K0Xn7yBCHZ01Wwt2YwjlDUun6QXXYw3XfyXnAFNVJENpEJkHEkbvIKJeEd2RproxPP47iq1IagmA0gtdDGt1LdJO6wAqEtlOoLv6NoO+RQIDAQAB",
                        -75)
                }
                sharedKey!!
            }
            ServerKeyType.DEBUG -> throw IllegalArgumentException("Unsupported key type: $type")
            else -> {
                throw IllegalArgumentException("Unsupported key type: $type")
            }
        }

    }

    companion object
    {
        // Parses the encoded public key and pairs it with the alias byte in a RecipientKey; both
        // checked parsing exceptions become IllegalArgumentException, so callers see one unchecked
        // type.
        private fun create(encoded: String, alias: Byte): RecipientKey {
            return try {
                RecipientKey(PublicKeyParser.parsePublicKey(encoded), alias)
            } catch (e: NoSuchAlgorithmException) {
                throw IllegalArgumentException(e)
            } catch (e: InvalidKeySpecException) {
                throw IllegalArgumentException(e)
            }
        }
    }
}
