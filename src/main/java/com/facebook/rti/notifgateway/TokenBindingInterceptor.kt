/*
 * OkHttp network interceptor that binds each request to its TLS connection: it exports keying
 * material from the live socket, has the token binding provider turn it into a binding, and sends
 * that as the Sec-Token-Binding header. Any failure aborts the request with an IOException.
 */
package com.facebook.rti.notifgateway

import com.facebook.debug.logging.DebugLog
import com.facebook.rti.notifgateway.NotifGatewayKotlinDGWClient.Companion.LOG_TAG
import com.facebook.rti.notifgateway.analytics.AnalyticsLogger
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import javax.net.ssl.SSLSocket

internal class TokenBindingInterceptor(
  private val logger: AnalyticsLogger,
  private val client: NotifGatewayKotlinDGWClient,
) : Interceptor {

  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    val connection =
      chain.connection() ?: throw IOException("No connection available for token binding")

    val sslSocket =
      connection.socket() as? SSLSocket ?: throw IOException("Connection is not TLS")

    val ekm: ByteArray =
      try {
        // Conscrypt is reached through reflection; a missing class or method, a non-byte-array
        // result or an invoke error all land in the catch below.
        val conscryptClass = Class.forName("com.android.org.conscrypt.Conscrypt")
        val exportMethod =
          conscryptClass.getMethod(
            "exportKeyingMaterial",
            SSLSocket::class.java,
            String::class.java,
            ByteArray::class.java,
            Int::class.javaPrimitiveType,
          )
        // Requests 32 bytes under the Token-Binding exporter label with an empty context.
        val result =
          exportMethod.invoke(null, sslSocket, "EXPORTER-Token-Binding", ByteArray(0), 32)
        (result as? ByteArray)
          ?: throw IllegalStateException(
            "EKM export returned null -- handshake may not be complete"
          )
      } catch (e: Exception) {
        val socketClass = sslSocket::class.java.name
        DebugLog.error(
          LOG_TAG,
          e,
          "Token binding EKM failed, socket class: %s",
          socketClass,
        )
        logger.logExceptionEvent(
          eventType = "token_binding_ekm_failed",
          exc = "$socketClass: ${e.message}",
        )
        throw IOException("Token binding EKM extraction failed: $socketClass", e)
      }

    // Encoded URL-safe and without line wraps so the value fits on a single header line.
    val tokenBinding =
      android.util.Base64.encodeToString(
        client.idManager.getTokenBindingForEkm(ekm),
        android.util.Base64.NO_WRAP or android.util.Base64.URL_SAFE,
      )
    return chain.proceed(
      request.newBuilder().header("Sec-Token-Binding", tokenBinding).build()
    )
  }
}
