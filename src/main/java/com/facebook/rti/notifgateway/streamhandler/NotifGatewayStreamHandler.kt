package com.facebook.rti.notifgateway.streamhandler

import com.facebook.common.uuid.UuidGenerator
import com.facebook.debug.logging.DebugLog
import com.facebook.keep.annotations.DoNotStrip
import com.facebook.rti.common.time.ElapsedRealtimeClock
import com.facebook.rti.notifgateway.analytics.AnalyticsLogger
import com.facebook.rti.notifgateway.interfaces.DGWStreamConnectionState
import com.facebook.rti.notifgateway.interfaces.NotifGatewayStreamErrorCode
import com.facebook.rti.notifgateway.interfaces.PublishCallback
import com.facebook.rti.notifgateway.interfaces.StreamConnectionCallback
import com.facebook.rti.notifgateway.interfaces.StreamDataCallback
import com.facebook.rti.notifgateway.stream.INotifGatewayStream
import com.facebook.rti.notifgateway.stream.NotifGatewaySendCallback
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

/**
 * Handles the lifecycle of a single stream within a stream-group. This interacts with an instance
 * of [INotifGatewayStream] to send/receive data. It also manages the stream's state.
 *
 * @property requestUuid A unique identifier for the request.
 */
@DoNotStrip
abstract class NotifGatewayStreamHandler(
    private val streamConnectionCallback: StreamConnectionCallback,
    private val fbnsDgwLogger: AnalyticsLogger,
    private val clock: ElapsedRealtimeClock,
) {
  private var notifGatewayStream: INotifGatewayStream? = null
  /**
   * Starts DISCONNECTED, so closeStream does nothing until markAsConnecting or onStreamReady moves
   * it on.
   */
  private val connectionState = AtomicReference(DGWStreamConnectionState.DISCONNECTED)
  /**
   * Captured at construction, so every logged duration is measured from handler creation, not from
   * stream readiness.
   */
  private val startTimeMs = clock.now()
  /**
   * Random per handler instance, so all events of one handler share one id.
   */
  val requestUuid: String = UuidGenerator.randomUuid().toString()
  private var streamDataCallback: StreamDataCallback? = null

  /**
   * A constructor for stream handlers that also receive data from the server through a
   * [StreamDataCallback].
   */
  constructor(
      streamConnectionCallback: StreamConnectionCallback,
      streamDataCallback: StreamDataCallback,
      fbnsDgwLogger: AnalyticsLogger,
      monotonicClock: ElapsedRealtimeClock,
  ) : this(streamConnectionCallback, fbnsDgwLogger, monotonicClock) {
    this.streamDataCallback = streamDataCallback
  }

  abstract val streamName: String

  /**
   * Closes the stream unless it is already disconnected, and optionally notifies the
   * [StreamConnectionCallback] that the stream was closed.
   */
  @Synchronized
  fun closeStream(disconnectReason: String, shouldCallbackClosed: Boolean = false) {
    // getAndSet makes closing idempotent: only the first call after connecting logs, closes the
    // stream and may notify.
    if (connectionState.getAndSet(DGWStreamConnectionState.DISCONNECTED) ==
        DGWStreamConnectionState.DISCONNECTED) {
      return
    }
    DebugLog.debug(TAG, "%s closeStream", streamName)
    fbnsDgwLogger.logStreamEvent(
        "closeStream",
        streamName,
        requestUuid,
        timeSinceStartMs(),
        mapOf("reason" to disconnectReason.lowercase(Locale.ROOT)))
    // Null when closed while still CONNECTING, before onStreamReady supplied a stream; then only
    // the state changes.
    if (notifGatewayStream != null) {
      notifGatewayStream!!.closeStream()
    }
    if (shouldCallbackClosed) {
      streamConnectionCallback.onStreamClosed(streamName)
    }
  }

  /**
   * Publishes data to a stream; the [PublishCallback] is notified of an ack or a send failure.
   *
   * @param data Data to send to the stream.
   * @param publishCallback Listener that will be called once the server has confirmed receipt of
   * the publish.
   * @param transactionID A unique transaction ID for the request.
   */
  @Synchronized
  fun publish(data: ByteArray, publishCallback: PublishCallback, transactionID: String? = null) {
    DebugLog.debug(TAG, "%s publish", streamName)
    // Byte count; for example, a 5-byte payload logs len=5. The tid is added only when it is
    // non-null and non-empty.
    val metadata = mutableMapOf("len" to data.size.toString())
    if (!transactionID.isNullOrEmpty()) {
      metadata["tid"] = transactionID
    }
    fbnsDgwLogger.logStreamEvent("publish", streamName, requestUuid, timeSinceStartMs(), metadata)
    // Before onStreamReady no stream exists, so the publish is only logged and publishCallback is
    // never called.
    if (notifGatewayStream != null) {
      notifGatewayStream!!.publish(data, NotifGatewaySendCallback(streamName, publishCallback))
    }
  }

  /**
   * Forwards a payload from the server to the [StreamDataCallback] if one has been configured.
   *
   * @param data The byte array payload received from the server.
   */
  fun onDataPayload(data: ByteArray) {
    DebugLog.debug(TAG, "%s onDataPayload", streamName)
    fbnsDgwLogger.logStreamEvent(
        "onDataPayload",
        streamName,
        requestUuid,
        timeSinceStartMs(),
        extraData = mapOf("len" to data.size.toString()))
    // Handlers built with the primary constructor have no data callback; their payloads are logged
    // and dropped.
    streamDataCallback?.onDataReceived(streamName, data)
  }

  /**
   * Gets a callback when new stream is ready.
   *
   * @param stream initialized stream.
   */
  @Synchronized
  fun onStreamReady(stream: INotifGatewayStream) {
    // State is set before notifying, so onStreamReady listeners already see isConnected() as true.
    connectionState.set(DGWStreamConnectionState.CONNECTED)
    DebugLog.debug(TAG, "%s onStreamReady", streamName)
    notifGatewayStream = stream
    fbnsDgwLogger.logStreamEvent("onStreamReady", streamName, requestUuid, timeSinceStartMs())
    streamConnectionCallback.onStreamReady(streamName)
  }

  /**
   * Gets a callback when the current stream has encountered an error. The stream is closed, and
   * the connection callback is notified if the error is retryable.
   *
   * @param errorMessage Message associated with the error to be logged.
   */
  fun onStreamError(errorCode: Int, errorMessage: String) {
    DebugLog.debug(TAG, "%s onStreamError", streamName)
    fbnsDgwLogger.logStreamEvent(
        "onStreamError",
        streamName,
        requestUuid,
        timeSinceStartMs(),
        mapOf("message" to errorMessage, "code" to errorCode.toString()))
    // onStreamClosed fires only for retryable codes; other errors close the stream silently.
    closeStream(
        "onStreamError",
        isRetryableError(NotifGatewayStreamErrorCode.fromCode(errorCode)))
  }

  fun onServerHasFinishedSending() {
    DebugLog.debug(TAG, "%s onServerHasFinishedSending", streamName)
    fbnsDgwLogger.logStreamEvent(
        "onServerHasFinishedSending", streamName, requestUuid, timeSinceStartMs())
    // A server-side finish always notifies onStreamClosed.
    closeStream("onServerHasFinishedSending", true)
  }

  /**
   * Without this, a close that arrives before onStreamReady is ignored.
   */
  fun markAsConnecting() {
    connectionState.set(DGWStreamConnectionState.CONNECTING)
  }

  fun isConnected(): Boolean {
    return connectionState.get() == DGWStreamConnectionState.CONNECTED
  }

  fun isConnecting(): Boolean {
    return connectionState.get() == DGWStreamConnectionState.CONNECTING
  }

  fun onStreamMustDrain(reason: Int) {
    DebugLog.debug(TAG, "%d onStreamMustDrain", reason)
    fbnsDgwLogger.logStreamEvent(
        "onStreamMustDrain",
        streamName,
        requestUuid,
        timeSinceStartMs(),
        mapOf("reason" to reason.toString()))
    closeStream("onStreamMustDrain", true)
  }

  private fun timeSinceStartMs(): Long {
    // For example, a handler created at 1000 ms that logs at 1250 ms records 250.
    return clock.now() - startTimeMs
  }

  /**
   * Any code outside these five closes without notifying the connection callback.
   */
  private fun isRetryableError(errorCode: NotifGatewayStreamErrorCode): Boolean {
    return (errorCode == NotifGatewayStreamErrorCode.STREAM_INIT_REJECTION ||
        errorCode == NotifGatewayStreamErrorCode.DEAUTH ||
        errorCode == NotifGatewayStreamErrorCode.TRANSIENT ||
        errorCode == NotifGatewayStreamErrorCode.STREAM_REJECTED ||
        errorCode == NotifGatewayStreamErrorCode.UNKNOWN)
  }

  companion object {
    private const val TAG = "NotifGatewayStreamHandler"
  }
}
