/*
 * Manages push streams on top of one NotifGatewayStreamManager built in the constructor, along
 * with one handler and one StreamState per stream, all handlers sharing one NotifStreamListener.
 * The stream tasks and listener reach the states and retry counts through GatewayClientUtils.
 * connect() and startSession() set the lifecycle flags and open every stream, and sends wait for
 * readiness on the dispatch thread. disconnect() posts per-stream tasks to that thread, and the
 * flags decide whether retries still reopen streams and whether shutdown() acts.
 */
package com.facebook.rti.pushv2.gateway

import com.facebook.debug.logging.DebugLog
import com.facebook.gatewayclients.DispatchThread
import com.facebook.realtime.common.appstate.syncerinterface.IAppStateSyncer
import com.facebook.rti.common.time.ElapsedRealtimeClock
import com.facebook.rti.notifgateway.NotifGatewayClientFactory
import com.facebook.rti.notifgateway.NotifGatewayDGWClientConfig
import com.facebook.rti.notifgateway.NotifGatewayStreamManager
import com.facebook.rti.notifgateway.analytics.AnalyticsLogger
import com.facebook.rti.notifgateway.interfaces.StreamConnectionCallback
import com.facebook.rti.notifgateway.interfaces.StreamDataCallback
import com.facebook.rti.notifgateway.streamhandler.AckStreamHandler
import com.facebook.rti.notifgateway.streamhandler.HighPriorityStreamHandler
import com.facebook.rti.notifgateway.streamhandler.MessageStreamHandler
import com.facebook.rti.notifgateway.streamhandler.NotifGatewayStreamHandler
import com.facebook.rti.notifgateway.streamhandler.RegistrationStreamHandler
import com.facebook.rti.notifgateway.tokenbinding.TokenBindingProvider
import com.facebook.rti.pushv2.config.FbnsNetworkConfig
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * The push service's gateway client. It keeps one stream per purpose on the gateway: token
 * registrations and their answers (/fbns_reg_req), notifications (/fbns_msg, and /fbns_msg_hp when
 * the high-priority channel is on) and notification acks (/fbns_msg_ack). The streams are opened
 * through the stream manager the factory builds; each one names itself in the "path" header. A
 * stream the gateway closes is opened again after a backoff (NotifStreamListener) until the client
 * is disconnected or shut down. Sends wait on the dispatch thread, up to [READY_TIMEOUT_MS], for
 * their stream to be ready.
 */
class FbnsGatewayClientImpl
@Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
constructor(
    executor: ScheduledExecutorService,
    idManager: TokenBindingProvider,
    appStateSyncer: IAppStateSyncer,
    private val dispatchThread: DispatchThread,
    notificationHandler: StreamDataCallback,
    private val connectionListener: StreamConnectionCallback,
    networkConfig: FbnsNetworkConfig,
    private val fbnsDgwLogger: AnalyticsLogger,
    clock: ElapsedRealtimeClock,
    private val dgwConfig: NotifGatewayDGWClientConfig,
    clientFactory: NotifGatewayClientFactory,
) : GatewayClientUtils {
  // Fixed at construction with one entry per handler. awaitReady() waits on the lock and condition
  // inside, so a stream name not listed here is never sendable.
  private val streamStates = ConcurrentHashMap<String, GatewayClientUtils.StreamState>()
  private val retryCounts = ConcurrentHashMap<String, Int>()
  // Must stay declared above the init block: Kotlin runs initializers and init blocks top to
  // bottom, and the handlers built there take this listener.
  private val streamListener = NotifStreamListener(this)
  private val handlers: Map<String, NotifGatewayStreamHandler>
  private val streamClient: NotifGatewayStreamManager =
      clientFactory.createClient(
          executor, idManager, appStateSyncer, networkConfig.endpointOverride, dgwConfig,
          fbnsDgwLogger)

  /**
   * True from connect() or startSession() until disconnect() without retained state or a session's
   * shutdown().
   */
  @Volatile private var active = false

  /** True while the streams are the ones startSession() opened; only those does shutdown() end. */
  @Volatile private var session = false

  init {
    val streams =
        mutableListOf(
            RegistrationStreamHandler(streamListener, notificationHandler, fbnsDgwLogger, clock),
            MessageStreamHandler(streamListener, notificationHandler, fbnsDgwLogger, clock),
            AckStreamHandler(streamListener, fbnsDgwLogger, clock))
    if (networkConfig.isHiPriChannelEnabled) {
      streams.add(HighPriorityStreamHandler(streamListener, notificationHandler, fbnsDgwLogger, clock))
    }
    handlers = streams.associateBy { it.streamName }
    handlers.keys.forEach { streamStates[it] = GatewayClientUtils.StreamState() }
  }

  override fun connect() {
    active = true
    handlers.keys.forEach { openStream(it) }
  }

  override fun startSession() {
    // Only a start from the stopped state marks a session. If connect() already made the client
    // active, session stays as it was, and shutdown() leaves those streams alone.
    if (!active) session = true
    connect()
  }

  /** [reason] is logged as each stream's close reason; with [retainState] the streams reopen. */
  override fun disconnect(streamName: String, retainState: Boolean) {
    // A full stop clears both flags before posting anything, so any later retryStream() call is
    // dropped and shutdown() no longer acts.
    if (!retainState) {
      active = false
      session = false
      retryCounts.clear()
    }
    // Each stream gets its own disconnect task and, when state is retained, a retry task posted
    // right after it, so each reopen is posted after that stream's close.
    for (name in handlers.keys) {
      dispatchThread.post(StreamDisconnectTask(this, name, streamName, retainState))
      if (retainState) {
        dispatchThread.post(StreamRetryTask(this, name))
      }
    }
  }

  override fun shutdown() {
    // "shutdown" fills disconnect()'s streamName argument, which each disconnect task receives
    // alongside the real stream name. Nothing happens unless startSession() set session.
    if (session) disconnect("shutdown", false)
  }

  override fun publish(data: ByteArray, listener: GatewayListener?) {
    send(ACK_STREAM, data, listener, null)
  }

  override fun publishToTopic(data: ByteArray, listener: GatewayListener?, topic: String?) {
    // The topic rides along as the publish's transaction id on the registration stream.
    send(REGISTRATION_STREAM, data, listener, topic)
  }

  override fun sendRequest(data: ByteArray, listener: GatewayListener?) {
    send(REGISTRATION_STREAM, data, listener, null)
  }

  private fun send(
      streamName: String,
      data: ByteArray,
      listener: GatewayListener?,
      transactionId: String?
  ) {
    // Both the wait and the publish run on the dispatch thread, so callers never block here.
    // Failures reach the listener as GatewayError codes.
    val posted =
        dispatchThread.post {
          // This wait holds up the dispatch thread for up to READY_TIMEOUT_MS. A stream still not
          // connected then fails with CONNECTION_NOT_FOUND.
          if (!awaitReady(streamName)) {
            listener?.onError(GatewayError.CONNECTION_NOT_FOUND, "$streamName is not connected")
          } else {
            streamClient.publish(
                streamName,
                data,
                GatewayPublishCallback(listener, transactionId, this, streamName),
                transactionId ?: "")
          }
        }
    // post() returned false, so the task will never run. The listener hears CLIENT_NOT_INITIALIZED
    // at once, on the caller's thread.
    if (!posted) {
      listener?.onError(GatewayError.CLIENT_NOT_INITIALIZED, "dispatch thread is not running")
    }
  }

  private fun awaitReady(streamName: String): Boolean {
    val state = streamStates[streamName] ?: return false
    // 10_000 ms becomes 10_000_000_000 ns. awaitNanos() returns what is left, so all wakeups
    // together spend that budget at most once.
    var remainingNs = TimeUnit.MILLISECONDS.toNanos(READY_TIMEOUT_MS)
    state.lock.lock()
    try {
      while (!isReady(streamName) && remainingNs > 0) {
        remainingNs = state.condition.awaitNanos(remainingNs)
      }
      // Checked once more after the loop, so a stream that connected just as the budget ran out
      // still counts as ready.
      return isReady(streamName)
    } finally {
      state.lock.unlock()
    }
  }

  private fun openStream(streamName: String) {
    val handler = handlers[streamName] ?: return
    // Skipping streams that are connected or connecting keeps connect() and retries from opening a
    // second stream under one name.
    if (streamClient.isStreamConnectedOrConnecting(streamName)) {
      return
    }
    streamClient.createStream(streamName, handler, mapOf(PATH_HEADER to streamName))
  }

  override fun retryStream(streamName: String) {
    // A retry after a full disconnect, or before any connect, is only logged; this is what stops
    // the reopen loop.
    if (!active) {
      DebugLog.debug(TAG, "retry of %s dropped: client stopped", streamName)
      return
    }
    openStream(streamName)
  }

  override fun getStreamStates(): Map<String, GatewayClientUtils.StreamState> = streamStates

  // Returns the app's connection callback given to the constructor, not the internal
  // NotifStreamListener.
  override fun getStreamListener(): StreamConnectionCallback = connectionListener

  override fun getRetryCounts(): MutableMap<String, Int> = retryCounts

  override fun getConfig(): NotifGatewayDGWClientConfig = dgwConfig

  override fun getScheduler(): DispatchThread = dispatchThread

  override fun isReady(streamName: String): Boolean = streamClient.isStreamConnected(streamName)

  override fun getStreamClient(): NotifGatewayStreamManager = streamClient

  override fun getEventLogger(): AnalyticsLogger = fbnsDgwLogger

  override fun getGatewayClientTag(): String = TAG

  companion object {
    private const val TAG = "NotifGatewayClient"
    const val REGISTRATION_STREAM = "/fbns_reg_req"
    const val ACK_STREAM = "/fbns_msg_ack"
    const val PATH_HEADER = "path"
    const val READY_TIMEOUT_MS = 10_000L
  }
}
