/*
 * Implements the stream manager on the Kotlin DGW client: one lazily created, shared stream group
 * carries every stream opened through createStream. The client is built once at construction from
 * the config, with a token-binding interceptor on its HTTP stack unless JWT auth is on, and it
 * receives the app-state observer passed in. Each createStream records the handler, reuses or
 * recreates the group, and opens a stream whose events go to that handler.
 */
package com.facebook.rti.notifgateway

import com.facebook.debug.logging.DebugLog
import com.facebook.distribgw.experimental.kotlin.client.AuthCredentials
import com.facebook.distribgw.experimental.kotlin.client.ConnectionState
import com.facebook.distribgw.experimental.kotlin.client.IDGWClient
import com.facebook.distribgw.experimental.kotlin.client.IStreamGroup
import com.facebook.distribgw.experimental.kotlin.client.RequestOptions
import com.facebook.distribgw.experimental.kotlin.client.impl.AppStateObserver
import com.facebook.distribgw.experimental.kotlin.client.impl.ClientConfig
import com.facebook.distribgw.experimental.kotlin.client.impl.DGWClient
import com.facebook.rti.notifgateway.analytics.AnalyticsLogger
import com.facebook.rti.notifgateway.streamhandler.NotifGatewayStreamHandler
import com.facebook.rti.notifgateway.tokenbinding.JwtSigner
import com.facebook.rti.notifgateway.tokenbinding.TokenBindingProvider
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.Executor

internal class NotifGatewayKotlinDGWClient
@Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
constructor(
    private val executor: Executor,
    val idManager: TokenBindingProvider,
    private val endpointOverride: String,
    private val notifGatewayDGWClientConfig: NotifGatewayDGWClientConfig,
    fbnsDgwLogger: AnalyticsLogger,
    private val appStateListener: AppStateObserver
) : NotifGatewayClientBase(fbnsDgwLogger) {

    // Written only under the instance lock in getStreamGroup; volatile makes the latest assignment
    // visible across threads.
    @Volatile
    private var streamGroup: IStreamGroup? = null

    // Config periods are in seconds and converted to milliseconds, e.g. a 30 s ping period gives
    // 30000 ms.
    private val client: IDGWClient = run {
        val clientConfig = ClientConfig(
            pingIntervalMs = notifGatewayDGWClientConfig.streamGroupPingPeriodS * 1000L,
            pingTimeoutMs = notifGatewayDGWClientConfig.streamGroupPingTimeoutS * 1000L,
            domain = notifGatewayDGWClientConfig.primaryDomain,
            appId = idManager.getAppId(),
            deviceId = notifGatewayDGWClientConfig.deviceId,
            familyDeviceId = notifGatewayDGWClientConfig.familyDeviceId,
            userAgent = notifGatewayDGWClientConfig.userAgent
        )

        val telemetryLogger = NotifGatewayTelemetryLogger()

        val okHttpBuilder = okhttp3.OkHttpClient.Builder()
        // With JWT auth the credential travels in the stream-group auth token, so the interceptor
        // that adds a per-request token binding header is left out.
        if (!notifGatewayDGWClientConfig.useJwtAuth) {
            okHttpBuilder.addNetworkInterceptor(TokenBindingInterceptor(fbnsDgwLogger, this))
        }

        DGWClient(clientConfig, appStateListener, telemetryLogger, httpClientBuilder = okHttpBuilder)
    }

    @Synchronized
    private fun getStreamGroup(): IStreamGroup {
        // A group in any state other than DISCONNECTED, including one still connecting, is reused;
        // only an absent or disconnected group is replaced.
        streamGroup?.let { sg ->
            if (sg.connectionState != ConnectionState.DISCONNECTED) {
                return sg
            }
        }

        // JWT mode signs the token binding id with the provider's key pair; with no key pair the
        // token is left empty instead of failing.
        val authCredentials = if (notifGatewayDGWClientConfig.useJwtAuth) {
            val keyPair = idManager.getKeyPair()
            val jwt = keyPair?.let { JwtSigner.createJwt(it, idManager.getTokenBindingId()) }
            AuthCredentials(
                authType = 21,
                authToken = jwt ?: "",
                uuid = idManager.getAppId()
            )
        } else {
            AuthCredentials(
                authType = 4,
                authToken = "",
                uuid = idManager.getAppId()
            )
        }

        // An override host becomes an https URL with a trailing slash; an empty override passes no
        // request options.
        val requestOptions = if (endpointOverride.isNotEmpty()) {
            RequestOptions(overrideUrl = "https://$endpointOverride/")
        } else {
            null
        }

        val sg = client.createStreamGroup(
            endpoint = "notifgateway",
            authCredentials = authCredentials,
            customHeaders = emptyMap(),
            listener = NotifGatewayStreamGroupCallback(this),
            requestOptions = requestOptions,
            executor = executor
        )
        // The group is initialized before being stored, so later callers only see an initialized
        // group.
        sg.initialize()
        streamGroup = sg
        return sg
    }

    @Synchronized
    override fun createStream(streamName: String, streamHandler: NotifGatewayStreamHandler, headers: Map<String, String>) {
        DebugLog.debug(LOG_TAG, "Initializing DGW stream %s", streamName)
        // The handler is registered before the stream is attempted and stays registered even if
        // establishing it throws.
        streamHandlerByStream[streamName] = streamHandler
        try {
            val streamCallback = NotifGatewayStreamCallback(streamHandler)
            getStreamGroup().establishStream(
                headers = headers,
                listener = streamCallback
            )
            // Reached only after establishStream returns; a RuntimeException skips this step and
            // is logged, not rethrown.
            streamHandler.markAsConnecting()
            DebugLog.debug(LOG_TAG, "DGW stream '%s' connection initialized.", streamName)
        } catch (e: RuntimeException) {
            DebugLog.error(LOG_TAG, e, "Error while initializing DGW stream %s", streamName)
        }
    }

    companion object {
        const val LOG_TAG = "NotifGatewayKotlinDGWClient"
    }
}
