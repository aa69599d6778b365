package com.facebook.distribgw.experimental.kotlin.client.impl.interceptor

import com.facebook.distribgw.experimental.kotlin.client.AuthCredentials
import com.facebook.distribgw.experimental.kotlin.client.impl.ClientConfig
import com.facebook.distribgw.experimental.kotlin.client.impl.transport.StreamingCall
import java.util.UUID
import kotlinx.coroutines.CancellationException
import okhttp3.OkHttpClient

/**
 * Creates the StreamingCall transport. This should be the last interceptor in the chain.
 *
 * Responsibilities:
 * - Resolves the target URL (from override or service ID mapping)
 * - Builds HTTP headers (auth, app headers, etc.)
 * - Creates the StreamingCall
 * - Calls execute() and returns the transport
 *
 * This interceptor doesn't delegate since it's terminal.
 */
internal class TerminalInterceptor(
  private val configManager: ClientConfig,
  private val overrideUrls: Map<String, String>,
  private val httpClient: OkHttpClient
) : Interceptor {

  override suspend fun onRequest(request: RequestContext): StreamGroupTransportResult {
    return try {
      // URL precedence: per-request overrideUrl, then the per-service override map, then https on
      // the configured domain.
      val baseUrl =
        request.requestOptions?.overrideUrl
          ?: overrideUrls[request.serviceId]
          ?: "https://${configManager.domain}"

      val url = buildUrl(baseUrl, request.serviceId)
      val headers = buildHeaders(request.credentials, configManager, request.appHeaders)
      val transport = StreamingCall(httpClient, url, headers, request.streamGroupConfig)

      // Callbacks are attached before execute() starts the call.
      request.callbacks?.let { callbacks ->
        transport.onHeaders = callbacks.onHttpResponse
        transport.onData = callbacks.onData
        transport.onError = callbacks.onError
        transport.onComplete = callbacks.onComplete
      }

      try {
        transport.execute()
      } catch (e: CancellationException) {
        // The caller gave up (a timeout or a stop) while the call was starting: close it too.
        transport.cancel()
        throw e
      }
      StreamGroupTransportResult(transport = transport)
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      StreamGroupTransportResult(error = e)
    }
  }

  override fun onResponseHeaders(
    serviceId: String,
    statusCode: Int,
    responseHeaders: Map<String, List<String>>
  ) {
    // No-op - terminal interceptor doesn't need response headers
  }

  private fun buildUrl(baseUrl: String, serviceId: String): String {
    return "${baseUrl.trimEnd('/')}/$serviceId"
  }

  private fun buildHeaders(
    credentials: AuthCredentials,
    config: ClientConfig,
    appHeaders: Map<String, String>
  ): Map<String, String> {
    val headers = mutableMapOf<String, String>()
    headers[AUTHORIZATION_HEADER] = "OAuth ${credentials.authToken}"
    headers["x-dgw-authtype"] = "${credentials.authType}:0"
    headers["x-dgw-uuid"] = credentials.uuid
    headers["x-dgw-version"] = "8"
    // A new trace ID is generated on every call, so each stream group gets its own.
    headers["x-dgw-streamgrouptraceid"] = UUID.randomUUID().toString()
    headers["x-dgw-regionhint"] = config.regionHint
    headers["x-dgw-appid"] = config.appId
    headers["x-dgw-appversion"] = config.appVersion
    headers["x-dgw-osversion"] = config.osVersion
    headers["x-dgw-deviceid"] = config.deviceId
    headers["x-dgw-fdid"] = config.familyDeviceId
    headers["User-Agent"] = config.userAgent

    // The x-dgw-app- prefix keeps app keys from overwriting the fixed headers above; key "foo"
    // becomes "x-dgw-app-foo".
    appHeaders.forEach { (key, value) -> headers["x-dgw-app-$key"] = value }

    return headers
  }

  companion object {
    private const val AUTHORIZATION_HEADER = "Authorization"
  }
}
