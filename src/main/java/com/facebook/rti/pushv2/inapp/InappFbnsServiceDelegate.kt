/*
 * Configures the FBNS service for in-app use. Each start command reads flags from the intent into
 * fields before the base class runs. The overridden getters then turn those fields into gateway,
 * network and bootstrap configs. JWT auth, the choice of gateway client factory and
 * secure-ID-manager auth all come from the most recent intents.
 */
package com.facebook.rti.pushv2.inapp

import android.content.Intent
import com.facebook.rti.common.config.DynamicAuthSelector
import com.facebook.rti.common.fbnssecureintent.SecureIntentSender
import com.facebook.rti.common.fbnssecureintent.SignatureVerifiedIntent
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentBuilder
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentConfig
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentHandleFactory
import com.facebook.rti.notifgateway.NotifGatewayKotlinClientFactory as DefaultStreamGroupRequest
import com.facebook.rti.notifgateway.NotifGatewayClientFactory
import com.facebook.rti.notifgateway.NotifGatewayDGWClientConfig
import com.facebook.rti.notifgateway.NotifGatewayNativeClientFactory as StreamGroupClientFactory
import com.facebook.rti.notifgateway.tokenbinding.TokenBindingProviderFactory
import com.facebook.rti.pushv2.config.FbnsBootstrapConfig
import com.facebook.rti.pushv2.config.FbnsNetworkConfig
import com.facebook.rti.pushv2.service.FbnsServiceDelegateV2
import com.facebook.service.delegate.DelegatingService
import java.util.Collections

class InappFbnsServiceDelegate(parent: DelegatingService) : FbnsServiceDelegateV2(parent) {

    /**
     * Set from every non-null start intent; a missing extra resets it to false.
     */
    private var useJwtAuth = false
    /**
     * Changes only on REGISTER intents, so it keeps its value across other starts.
     */
    private var localGeneration = false
    private var useKotlinDgwClient = false

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent fails this check, and the let block below is skipped too, so no fields
        // change.
        if (intent?.action == "com.facebook.rti.fbns.intent.REGISTER") {
            localGeneration = intent.getBooleanExtra("local_generation", false)
        }

        intent?.let {
            useJwtAuth = it.getBooleanExtra("use_jwt_auth", false)
            useKotlinDgwClient = it.getBooleanExtra("use_kotlin_dgw_client", false)
            // Secure IPC is a global switch, so each non-null start can turn it on or off for
            // everything that reads SecureIntentConfig.
            SecureIntentConfig.setEnabled(it.getBooleanExtra("is_secure_ipc_enabled", false))
        }

        // Extras are read before delegating, so the fields already hold this intent's values when
        // the base class runs.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun getDgwClientConfig(): NotifGatewayDGWClientConfig {
        return NotifGatewayDGWClientConfig().apply {
            streamGroupPingPeriodS = 60
            streamGroupPingTimeoutS = 5
            // 1800000 ms is 30 minutes, 43200000 ms is 12 hours and 120000 ms is 2 minutes.
            streamIdleTimeoutMS = 1800000L
            pingIntervalMS = 43200000L
            maxConnectionRetryBackoffDelayMS = 120000L
            enableLoadShedding = true
            useTigon = true
            // The qualifier is needed because the config has its own useJwtAuth; without it the
            // config value would be assigned to itself.
            useJwtAuth = this@InappFbnsServiceDelegate.useJwtAuth
        }
    }

    /**
     * DefaultStreamGroupRequest is the aliased Kotlin client factory and StreamGroupClientFactory
     * the aliased native one.
     */
    override fun getNotifGatewayFactory(): NotifGatewayClientFactory =
        if (useKotlinDgwClient) DefaultStreamGroupRequest() else StreamGroupClientFactory()

    override fun getNetworkConfig(): FbnsNetworkConfig {
        // A new factory is built on every call and captures this delegate for its context.
        val tokenBindingProviderFactory: TokenBindingProviderFactory = GatewayClientFactory(this)
        return FbnsNetworkConfig(
            tokenBindingProviderFactory,
            true,
            ""
        )
    }

    override fun getBootstrapConfig(): FbnsBootstrapConfig {
        // The selector chooses among the shared authMethods map.
        val secureIntentHandleFactory: SecureIntentHandleFactory = DynamicAuthSelector(authMethods)
        return FbnsBootstrapConfig(
            secureIntentHandleFactory,
            false,
            false,
            null,
            false
        )
    }

    /**
     * Reflects the local_generation extra of the last REGISTER intent, or false if there has been
     * none.
     */
    override fun isIdManagerSecureAuthEnabled(): Boolean = localGeneration

    override fun shouldAckOnDelivery(): Boolean = false

    override fun shouldToggleReceivers(): Boolean = false

    override fun isDozeModeReceiverEnabled(): Boolean = false

    companion object {
        /**
         * Shared by all instances and read-only after class init; key 0 maps to the secure-intent
         * sender builder and key 1 to the signature-verified builder.
         */
        private val authMethods: Map<Int, SecureIntentBuilder> = Collections.unmodifiableMap(object : HashMap<Int, SecureIntentBuilder>() {
            init {
                put(0, SecureIntentSender.SecureIntentSenderBuilder())
                put(
                    1,
                    SignatureVerifiedIntent.SignatureVerifiedIntentBuilder(),
                )
            }
        })
    }
}
