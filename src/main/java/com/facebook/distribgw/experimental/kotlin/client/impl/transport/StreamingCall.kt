/*
 * Runs one duplex HTTP POST over OkHttp. execute() enqueues the request and suspends until OkHttp
 * hands over the request sink through StreamRequestBody. After that, writeData streams bytes up
 * while ResponseCallback pushes response bytes to the callbacks. The cancelled flag and the
 * completion deferred are shared with those two classes, so callbacks should be set before
 * execute().
 */
package com.facebook.distribgw.experimental.kotlin.client.impl.transport

import com.facebook.distribgw.experimental.kotlin.client.impl.TelemetryEvent
import kotlinx.coroutines.CompletableDeferred
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.BufferedSink
import java.io.IOException
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

/**
 * StreamingCall manages bidirectional streaming calls from the client side.
 */
class StreamingCall(
    private val client: OkHttpClient,
    private val url: String,
    private val headers: Map<String, String>,
    private val telemetry: TelemetryEvent,
) {

    // Async callbacks (set by caller before execute)
    @Volatile
    var onHeaders: ((statusCode: Int, headers: Map<String, List<String>>) -> Unit)? = null

    @Volatile
    var onData: ((data: ByteArray) -> Unit)? = null

    @Volatile
    var onError: ((e: Exception) -> Unit)? = null

    @Volatile
    var onComplete: (() -> Unit)? = null

    @Volatile
    internal var sink: BufferedSink? = null
    private var call: Call? = null
    internal val cancelled = AtomicBoolean(false)
    /**
     * StreamRequestBody.writeTo completes this, or ResponseCallback.onFailure completes it
     * exceptionally; execute() awaits it.
     */
    internal val completion = CompletableDeferred<Unit>()

    /**
     * Execute the streaming call and suspend until the request body is initialized.
     */
    suspend fun execute() {
        val requestBuilder = Request.Builder()
            .url(url)
            .post(StreamRequestBody(this))

        headers.forEach { (key, value) ->
            requestBuilder.header(key, value)
        }

        val request = requestBuilder.build()
        // A fresh listener records only this call's milestones; newBuilder attaches it without
        // changing the client passed in.
        val eventListener = TelemetryEventListener(telemetry)

        call = client.newBuilder()
            .eventListener(eventListener)
            .build()
            .newCall(request)

        call?.enqueue(ResponseCallback(this))
        // Returns once the sink is set; if the call fails first, await throws that IOException.
        completion.await()
    }

    fun writeData(data: ByteArray) {
        if (cancelled.get()) return
        // Writes made before writeTo supplies the sink, or after cancel() clears it, are dropped
        // silently.
        val sinkLocal = sink ?: return
        // Locking on the sink serialises writes with each other and with the close in cancel().
        // The second cancelled check inside the lock stops a write that lost the race to cancel.
        synchronized(sinkLocal) {
            if (cancelled.get()) return
            try {
                sinkLocal.write(data)
                sinkLocal.flush()
            } catch (_: IOException) {
                // Stream closed during write.
            } catch (_: IllegalStateException) {
                // Sink already closed.
            }
        }
    }

    fun cancel() {
        // compareAndSet lets only the first cancel() close the sink and the call; later calls do
        // nothing.
        if (cancelled.compareAndSet(false, true)) {
            val sinkLocal = sink
            sink = null
            if (sinkLocal != null) {
                synchronized(sinkLocal) {
                    try {
                        sinkLocal.close()
                    } catch (_: IOException) {
                        // Close failures are ignored.
                    } catch (_: IllegalStateException) {
                        // Sink already closed.
                    }
                }
            }
            call?.cancel()
            call = null
        }
    }

    companion object ClientFactory {
        @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
        fun buildClient(baseBuilder: OkHttpClient.Builder, trustAll: Boolean): OkHttpClient {
            val builder = baseBuilder
                .retryOnConnectionFailure(false)
                .readTimeout(0, TimeUnit.MILLISECONDS)

            if (trustAll) {
                val trustManagers = arrayOf<TrustManager>(InsecureTrustManager())
                val sslContext = SSLContext.getInstance("TLS")
                sslContext.init(null, trustManagers, SecureRandom())
                builder.sslSocketFactory(sslContext.socketFactory, trustManagers[0] as X509TrustManager)
            }

            return builder.build()
        }
    }
}
