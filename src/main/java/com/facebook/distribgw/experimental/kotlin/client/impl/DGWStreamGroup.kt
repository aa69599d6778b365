/*
 * Runs one multiplexed connection to a service and the user streams carried over it. The first
 * call to initialize or establishStream moves the group from INITIALIZED to CONNECTING and
 * launches doInitialize, which sends a request through the interceptor. A returned transport moves
 * the group to CONNECTED, starts the pinger and opens the streams queued in the meantime. Incoming
 * bytes are buffered, decoded into frames and routed either to control handling or to the
 * DGWStream keyed by stream id. Every teardown path ends in DISCONNECTING, whose state-change hook
 * ends telemetry, stops the pinger and unregisters the group; StreamEventListener and
 * StreamGroupListener events are posted to callbackExecutor.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl

import com.facebook.distribgw.experimental.kotlin.client.AuthCredentials
import com.facebook.distribgw.experimental.kotlin.client.ConnectionState
import com.facebook.distribgw.experimental.kotlin.client.DrainReason
import com.facebook.distribgw.experimental.kotlin.client.EndOfDataReason
import com.facebook.distribgw.experimental.kotlin.client.IDGWStream
import com.facebook.distribgw.experimental.kotlin.client.IStreamGroup
import com.facebook.distribgw.experimental.kotlin.client.RequestOptions
import com.facebook.distribgw.experimental.kotlin.client.SendFailure
import com.facebook.distribgw.experimental.kotlin.client.StreamError
import com.facebook.distribgw.experimental.kotlin.client.StreamGroupListener
import com.facebook.distribgw.experimental.kotlin.client.StreamEventListener
import com.facebook.distribgw.experimental.kotlin.client.SendCallback
import com.facebook.distribgw.experimental.kotlin.client.backport.FrameCodec
import com.facebook.distribgw.experimental.kotlin.client.backport.Frame
import com.facebook.distribgw.experimental.kotlin.client.impl.interceptor.Interceptor
import com.facebook.distribgw.experimental.kotlin.client.impl.interceptor.StreamGroupTransportResult
import com.facebook.distribgw.experimental.kotlin.client.impl.interceptor.TransportCallbacks
import com.facebook.distribgw.experimental.kotlin.client.impl.interceptor.DefaultStreamGroupRequest
import com.facebook.distribgw.experimental.kotlin.client.impl.transport.StreamingCall
import com.facebook.distribgw.experimental.kotlin.client.impl.AppStateObserver
import com.facebook.distribgw.experimental.kotlin.client.impl.ClientConfig
import com.facebook.distribgw.experimental.kotlin.client.impl.TelemetryObserver
import com.facebook.distribgw.experimental.kotlin.client.impl.TelemetryEvent
import com.facebook.distribgw.experimental.kotlin.client.impl.IdGenerator
import com.facebook.distribgw.experimental.kotlin.client.impl.RequestResponseManager
import com.facebook.distribgw.experimental.kotlin.client.impl.Pinger
import com.facebook.distribgw.experimental.kotlin.client.impl.StateMachine

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The [DGWStreamGroup] streams implementation.
 * This class manages a single DGW transport and the streams opened on it.
 *
 * Events from the transport layer are handled by coroutines launched on [scope].
 *
 * Callbacks are executed through the configured [callbackExecutor].
 */
internal class DGWStreamGroup(
  private val serviceId: String,
  private val authCredentials: AuthCredentials,
  private val appHeaders: Map<String, String>,
  private val streamGroupCallbacks: StreamGroupListener,
  private val requestOptions: RequestOptions?,
  private val interceptor: Interceptor,
  private val configManager: ClientConfig,
  private val telemetryLogger: TelemetryObserver,
  private val scope: CoroutineScope,
  private val callbackExecutor: Executor,
  private val appStateListener: AppStateObserver,
  private val activeStreamGroups: MutableList<DGWStreamGroup>,
) : IStreamGroup {

    /**
     * Group lifecycle states. The transition map below only moves forward, so a group is never
     * reused after DISCONNECTING.
     */
    enum class State {
        INITIALIZED,
        CONNECTING,
        CONNECTED,
        CONNECTED_AND_ACKED,
        DRAINING,
        DISCONNECTING
    }

    /**
     * Ids come from the shared companion counter, which starts at 1, so the first group gets 1 and
     * the next gets 2.
     */
    private val groupId: Long = nextGroupId.getAndIncrement()
    private val eventLog = TelemetryEvent()
    /**
     * Every accepted transition calls onStateChanged. The map lists no moves out of DISCONNECTING,
     * and callers such as shutdown and finishDisconnect treat a refused transition as "already
     * torn down".
     */
    private val stateMachine = StateMachine(
        initialState = State.INITIALIZED,
        transitions = mapOf(
            State.INITIALIZED to setOf(State.CONNECTING, State.DISCONNECTING),
            State.CONNECTING to setOf(State.CONNECTED, State.DISCONNECTING),
            State.CONNECTED to setOf(
                State.CONNECTED_AND_ACKED,
                State.DRAINING,
                State.DISCONNECTING
            ),
            State.CONNECTED_AND_ACKED to setOf(State.DRAINING, State.DISCONNECTING),
            State.DRAINING to setOf(State.DISCONNECTING)
        )
    ) { _, to -> onStateChanged(to) }

    /**
     * Holds the coroutine running doInitialize, so that shutdown can cancel a connect that is
     * still in flight.
     */
    private var initJob: Job? = null

    val state: State get() = stateMachine.state

    @Volatile
    private var transport: StreamingCall? = null
    /**
     * Ensures the "received_first_data_frame" point is logged once per group, on the first bytes
     * received.
     */
    private var receivedFirstDataFrame: Boolean = false
    /**
     * Holds bytes that belong to an incomplete frame between reads. For example, if a frame needs
     * 14 bytes and only 10 have arrived, all 10 stay here until more bytes come.
     */
    private var receiveBuffer = ByteArray(0)
    /**
     * Holds streams requested before a transport exists. Access is wrapped in synchronized blocks
     * because establishStream and the drain helpers run in separate coroutines.
     */
    private val pendingStreams = mutableListOf<PendingStream>() // Waiting for transport ready
    /**
     * Holds the open streams, keyed by the stream id that is also sent in ESTAB_STREAM and DATA
     * frames. Removing an entry is how a stream is marked as handled, so later frames or closes
     * for that id are ignored.
     */
    private val streams = ConcurrentHashMap<Int, DGWStream>()
    /**
     * If any acknowledged send times out, the whole group is shut down, not just the one stream.
     */
    private val requestResponseManager = RequestResponseManager(
        scope = scope,
        onAckFailed = { scope.launch { shutdown("Send timed out") } }
    )
    private val pinger = Pinger(scope)
    private val requestIdCounter = IdGenerator()
    /**
     * Kept as a field so that the same lambda instance passed to addListener in connect can later
     * be passed to removeListener in onStateChanged.
     */
    private val appStateObserver: (AppStateEvent) -> Unit = { event ->
        scope.launch { handleAppStateEvent(event) }
    }

    override val id: Long get() = groupId

    override fun initialize() {
        // Only the first call has any effect: connect changes state only from INITIALIZED.
        scope.launch { connect() }
    }

    /**
     * Can be called many times and from several paths: the first call that reaches DISCONNECTING
     * does the cleanup, and later calls only overwrite the "error" annotation. The order matters:
     * pending acks are failed and user streams are closed with TRANSIENT before the group listener
     * hears about it, and the transport is cancelled last.
     */
    override fun shutdown(error: String) {
        eventLog.putAnnotation("error", error)
        if (!stateMachine.transitionTo(State.DISCONNECTING)) return

        initJob?.cancel()
        initJob = null
        // Fail any in-flight request-response operations
        requestResponseManager.failAllPending(error, SendFailure.Type.Transport)

        // Close all user streams with an error
        closeAllStreams(StreamError.TRANSIENT, error)

        // Fail pending stream requests
        failPendingStreams()

        callbackExecutor.execute { streamGroupCallbacks.onStreamError(-1, error) }
        transport?.cancel()
        transport = null
    }

    override fun establishStream(
        streamHeaders: Map<String, String>,
        callbacks: StreamEventListener,
        initialData: ByteArray?,
        initialDataSendCallbacks: SendCallback?
    ) {
        // Calling connect first lets a stream request alone start the group. The state checks then
        // decide whether to queue the stream, reject it or open it now.
        scope.launch {
            connect()
            // The id is taken before the state checks, so a queued stream keeps the id it was
            // given here when flushPendingStreams opens it later.
            val id = requestIdCounter.nextId()
            // No transport exists yet, so the request is stored and opened by flushPendingStreams,
            // or failed by failPendingStreams if connecting fails.
            if (stateMachine.isIn(State.INITIALIZED, State.CONNECTING)) {
                synchronized(pendingStreams) {
                    pendingStreams.add(
                        PendingStream(
                            id,
                            streamHeaders,
                            callbacks,
                            initialData,
                            initialDataSendCallbacks
                        )
                    )
                }
                return@launch
            }

            // New streams are refused once the server has asked the group to drain or teardown has
            // begun; only the caller's listener is told.
            if (stateMachine.isIn(State.DRAINING, State.DISCONNECTING)) {
                callbackExecutor.execute {
                    callbacks.onError(
                        StreamError.TRANSIENT, "Stream group is draining or disconnecting"
                    )
                }
                return@launch
            }

            openStream(id, streamHeaders, callbacks, initialData, initialDataSendCallbacks)
        }
    }

    /**
     * Maps the internal states onto the public enum; DRAINING already reports DISCONNECTED even
     * though the transport may still carry traffic.
     */
    override val connectionState: ConnectionState get() {
        return when (state) {
            State.INITIALIZED -> ConnectionState.NOT_STARTED
            State.CONNECTING -> ConnectionState.CONNECTING
            State.CONNECTED, State.CONNECTED_AND_ACKED -> ConnectionState.CONNECTED
            State.DRAINING, State.DISCONNECTING -> ConnectionState.DISCONNECTED
        }
    }

    /**
     * Called by the state machine on every accepted transition. Because shutdown, finishDisconnect
     * and a failed transport setup all reach DISCONNECTING, the shared teardown lives here so that
     * it runs exactly once.
     */
    private fun onStateChanged(to: State) {
        eventLog.addPoint(to.name.lowercase())
        if (to == State.DISCONNECTING) {
            telemetryLogger.onEventEnd(eventLog)
            pinger.reset()
            appStateListener.removeListener(appStateObserver)
            activeStreamGroups.remove(this)
        }
    }

    /**
     * The parameters of an establishStream call, saved until a transport exists.
     */
    private data class PendingStream(
        val streamId: Int,
        val streamHeaders: Map<String, String>,
        val callbacks: StreamEventListener,
        val initialData: ByteArray?,
        val initialDataSendCallbacks: SendCallback?,
    )

    /**
     * The atomic INITIALIZED to CONNECTING transition guards against launching doInitialize twice
     * when initialize and establishStream race.
     */
    private fun connect() {
        if (!stateMachine.transitionFrom(State.INITIALIZED, State.CONNECTING)) {
            return
        }
        eventLog.putAnnotation("serviceId", serviceId)
        appStateListener.addListener(appStateObserver)
        initJob = scope.launch { doInitialize() }
    }

    /**
     * Each TransportCallbacks entry relaunches on scope, so transport threads never run the
     * group's handlers directly.
     */
    private suspend fun doInitialize() {
        val request = DefaultStreamGroupRequest(
            serviceId,
            authCredentials,
            appHeaders,
            requestOptions,
            eventLog,
            TransportCallbacks(
                { status, headers -> scope.launch { handleConnectResponse(status, headers) } },
                { data -> scope.launch { handleReceivedBytes(data) } },
                { error -> scope.launch { handleTransportError(error) } },
                { scope.launch { finishDisconnect() } },
            )
        )

        // interceptor.onRequest suspends until it returns a result holding either an error or a
        // transport.
        handleTransportResult(interceptor.onRequest(request))
    }

    /**
     * Skips the result if shutdown already ran during the connect, for example when the job was
     * cancelled. Either failure branch moves the group to DISCONNECTING, fails the queued streams
     * and reports to the group listener.
     */
    private fun handleTransportResult(result: StreamGroupTransportResult) {
        if (stateMachine.isIn(State.DISCONNECTING)) return

        val error = result.error
        if (error != null) {
            eventLog.putAnnotation("error", error.message ?: "unknown")
            stateMachine.transitionTo(State.DISCONNECTING)
            failPendingStreams()
            callbackExecutor.execute {
                streamGroupCallbacks.onStreamError(
                    -1,
                    "Failed to create transport: " + error.message
                )
            }
            return
        }

        val newTransport = result.transport
        if (newTransport == null) {
            eventLog.putAnnotation("error", "No transport returned")
            stateMachine.transitionTo(State.DISCONNECTING)
            failPendingStreams()
            callbackExecutor.execute {
                streamGroupCallbacks.onStreamError(-1, "No transport returned")
            }
            return
        }

        transport = newTransport
        onTransportConnected()
    }

    /**
     * The state is set to CONNECTED before flushPendingStreams, so an establishStream that runs
     * concurrently opens its stream directly instead of queuing it after the queue has been
     * drained.
     */
    private fun onTransportConnected() {
        stateMachine.transitionTo(State.CONNECTED)
        callbackExecutor.execute { streamGroupCallbacks.onReady() }
        // sendPing reads the transport field each time, so after shutdown clears the field the
        // call does nothing.
        pinger.start(
            sendPing = { transport?.writeData(FrameCodec.encodePing()) },
            onTimeout = { scope.launch { handlePingTimeout() } },
            intervalMs = configManager.pingIntervalMs,
            timeoutMs = configManager.pingTimeoutMs
        )

        flushPendingStreams()
    }

    /** Called when the transport receives the connect response */
    private fun handleConnectResponse(status: Int, headers: Map<String, List<String>>) {
        // The interceptor receives every response status; only 200 promotes CONNECTED to
        // CONNECTED_AND_ACKED, and other statuses leave the state unchanged.
        interceptor.onResponseHeaders(serviceId, status, headers)
        if (status == 200) {
            stateMachine.transitionFrom(State.CONNECTED, State.CONNECTED_AND_ACKED)
        }
    }

    /** Called when new bytes are received on the transport */
    private fun handleReceivedBytes(bytes: ByteArray) {
        // Bytes arriving after teardown are dropped and never decoded.
        if (stateMachine.isIn(State.DISCONNECTING)) return
        if (!receivedFirstDataFrame) {
            receivedFirstDataFrame = true
            eventLog.addPoint("received_first_data_frame")
        }
        receiveBuffer += bytes
        // decode returns the complete frames and any trailing partial bytes, which are kept for
        // the next call.
        val (frames, leftover) = FrameCodec.decode(receiveBuffer)
        receiveBuffer = leftover

        for (frame in frames) {
            handleStreamEvent(frame)
        }
    }

    /** Called when a transport error occurs */
    private fun handleTransportError(e: Exception) {
        shutdown("Transport error: ${e.message}")
    }

    /** Called when the transport has disconnected */
    private fun finishDisconnect() {
        // A refused transition means teardown already ran. Here closeAllStreams is called with no
        // error, so streams are closed without an onError callback.
        if (!stateMachine.transitionTo(State.DISCONNECTING)) {
            return
        }
        closeAllStreams()
    }

    private fun handlePingTimeout() {
        eventLog.addPoint("ping_timeout")
        shutdown("Ping timeout")
    }

    /**
     * Only pauses while connected; handleAppStateEvent resumes the pinger on the next app state
     * event.
     */
    fun pausePinger() {
        scope.launch {
            if (stateMachine.isIn(State.CONNECTED, State.CONNECTED_AND_ACKED)) {
                pinger.pause()
            }
        }
    }

    /** Called when an app state event occurs */
    private fun handleAppStateEvent(event: AppStateEvent) {
        // Any app state event received while connected resumes the pinger. A network interface
        // switch also shuts the group down, because the transport is tied to the old interface.
        if (stateMachine.isIn(State.DISCONNECTING)) return
        if (stateMachine.isIn(State.CONNECTED, State.CONNECTED_AND_ACKED)) {
            pinger.resume()
        }
        if (event == AppStateEvent.NETWORK_INTERFACE_SWITCH) {
            shutdown("Network interface switch")
        }
    }

    /** All control and user data frames are received through this function */
    private fun handleStreamEvent(frame: Frame) {
        when (frame) {
            is Frame.PingFrame -> {
                // Answers a server ping right away.
                transport?.writeData(FrameCodec.encodePong())
            }

            is Frame.PongFrame -> {
                // A pong counts as liveness for the pinger's timeout.
                pinger.onTick()
            }

            is Frame.DrainFrame -> {
                // A repeated drain is ignored. A drain before the group is connected is handled as
                // a fatal error.
                if (stateMachine.isIn(State.DRAINING, State.DISCONNECTING)) return
                val reason = DrainReason.fromValue(frame.drainReason)
                if (!stateMachine.isIn(State.CONNECTED, State.CONNECTED_AND_ACKED)) {
                    shutdown("Drain received before fully connected")
                    return
                }
                // Send ELB ACK
                if (reason == DrainReason.ELB) transport?.writeData(
                    FrameCodec.encodeDrain(
                        DrainReason.ELB.value
                    )
                )

                // Changing to DRAINING makes establishStream refuse new streams, while existing
                // streams stay open and are only told through onDrain.
                stateMachine.transitionTo(State.DRAINING)
                eventLog.putAnnotation("drainReason", reason.name)
                // Notify all open streams
                for ((_, stream) in streams) {
                    callbackExecutor.execute { stream.callbacks.onDrain(reason) }
                }
                // Notify stream group listeners
                callbackExecutor.execute { streamGroupCallbacks.onDrain(reason) }
            }

            is Frame.DeauthFrame -> {
                // Streams are closed with DEAUTH and the group listener gets the DEAUTH code, but
                // the group state is not changed here.
                eventLog.putAnnotation("error", "Deauthenticated by server")
                closeAllStreams(StreamError.DEAUTH, "Deauthenticated")
                callbackExecutor.execute {
                    streamGroupCallbacks.onStreamError(
                        StreamError.DEAUTH.value, "Deauthenticated by server"
                    )
                }
            }

            is Frame.EmptyFrame -> {
                // Ignored.
            }

            is Frame.StreamFrame -> handleStreamFrame(frame)
        }
    }

    private fun handleStreamFrame(frame: Frame.StreamFrame) {
        when (frame) {
            is Frame.StreamFrame.EstabStreamFrame -> {
                // Only a stream still in CONNECTING is promoted and has its creation timeout
                // cancelled; an unknown id or a repeated ESTAB frame is ignored.
                val stream = streams[frame.streamId]
                if (stream != null && stream.state == DGWStream.State.CONNECTING) {
                    stream.transitionTo(DGWStream.State.CONNECTED)
                    stream.cancelCreationTimeout()
                }
            }

            is Frame.StreamFrame.DataFrame -> {
                val stream = streams[frame.streamId]
                if (stream != null) {
                    // An ack is written only when the sender asked for one, echoing the sender's
                    // ackId.
                    if (frame.requiresAck) {
                        transport?.writeData(
                            FrameCodec.encodeAck(
                                frame.streamId, frame.ackId
                            )
                        )
                    }
                    stream.markFirstDataPayload()
                    callbackExecutor.execute { stream.callbacks.onData(frame.data) }
                }
            }

            is Frame.StreamFrame.AckFrame -> {
                // Completes the send registered with the same ackId in openStream or by DGWStream.
                requestResponseManager.completeSend(frame.ackId)
            }

            is Frame.StreamFrame.EndOfDataFrame -> {
                // Removing the stream first means a later closeStream for this id returns early,
                // so the stream never receives onError after onEndOfData.
                val stream = streams.remove(frame.streamId)
                if (stream != null) {
                    stream.telemetry.putAnnotation("end_of_data_reason", "UNKNOWN")
                    stream.transitionTo(DGWStream.State.CLOSED)
                    callbackExecutor.execute {
                        stream.callbacks.onEndOfData(EndOfDataReason.UNKNOWN)
                    }
                }
            }

            is Frame.StreamFrame.EndOfDataWithReasonFrame -> {
                val stream = streams.remove(frame.streamId)
                if (stream != null) {
                    // A reason value that fromValue rejects with IllegalArgumentException is
                    // reported as UNKNOWN instead of failing frame handling.
                    val reason = try {
                        EndOfDataReason.fromValue(frame.endOfDataReason)
                    } catch (_: IllegalArgumentException) {
                        EndOfDataReason.UNKNOWN
                    }
                    stream.telemetry.putAnnotation("end_of_data_reason", reason.name)
                    stream.transitionTo(DGWStream.State.CLOSED)
                    callbackExecutor.execute {
                        stream.callbacks.onEndOfData(reason)
                    }
                }
            }
        }
    }

    /**
     * The stream is put in the map before ESTAB_STREAM is written, so a reply that arrives quickly
     * can find it.
     */
    private fun openStream(
        streamId: Int,
        streamHeaders: Map<String, String>,
        callbacks: StreamEventListener,
        initialData: ByteArray?,
        initialDataSendCallbacks: SendCallback?,
    ) {
        val stream = DGWStream(
            streamId = streamId,
            callbacks = callbacks,
            sendToTransport = { data -> handleDataFromStream(data) },
            requestResponseManager = requestResponseManager,
            configManager = configManager,
            scope = scope,
            telemetryLogger = telemetryLogger,
            serviceId = serviceId
        )
        stream.transitionTo(DGWStream.State.CONNECTING)

        streams[streamId] = stream

        // Send ESTAB_STREAM
        val headerBytes = encodeHeaders(streamHeaders)
        transport?.writeData(FrameCodec.encodeEstabStream(streamId, headerBytes))

        // Send callbacks without initial data are failed right away with InvalidState. This call
        // is made directly, not through callbackExecutor.
        if (initialData == null && initialDataSendCallbacks != null) {
            initialDataSendCallbacks.onFailure(
                SendFailure(
                    "initialData is null",
                    SendFailure.Type.InvalidState
                )
            )
        }
        // Send initial DATA if provided
        if (initialData != null) {
            // Without a SendCallback the DATA frame is sent with requiresAck false and ackId 0,
            // and nothing is registered with requestResponseManager.
            var requestId = 0
            val requestIdExists = initialDataSendCallbacks != null
            if (requestIdExists) {
                requestId = stream.nextRequestId()
            }
            val data = FrameCodec.encodeData(
                streamId = streamId,
                data = initialData,
                requiresAck = requestIdExists,
                ackId = requestId
            )
            val pendingCallback =
                initialDataSendCallbacks?.let { TelemetryCallbacks(it, stream.telemetry) }
            // The send is registered before the frame is written, so an ack cannot arrive for an
            // unknown id.
            if (requestIdExists && pendingCallback != null) {
                requestResponseManager.registerSend(
                    ackId = requestId,
                    callbacks = pendingCallback,
                    timeoutMs = configManager.ackTimeoutMs
                )
            }
            transport?.writeData(data)
        }

        // Notify onStream after sending ESTAB_STREAM
        callbackExecutor.execute { callbacks.onStream(stream) }

        // Schedule stream creation timeout
        stream.scheduleCreationTimeout {
            // If ESTAB is not received before the timeout, the stream is closed with TRANSIENT.
            // closeStream returns early if the stream was already removed.
            scope.launch {
                closeStream(streamId, StreamError.TRANSIENT, "Stream creation timed out")
            }
        }
    }

    /**
     * Called when a stream has data to send on the wire.
     */
    private fun handleDataFromStream(data: ByteArray) {
        transport?.writeData(data)
    }

    /** Called after successful transport connection  to flush pending streams. */
    private fun flushPendingStreams() {
        // Streams are opened in the order they were queued.
        for (pending in drainPendingStreams()) {
            openStream(
                streamId = pending.streamId,
                streamHeaders = pending.streamHeaders,
                callbacks = pending.callbacks,
                initialData = pending.initialData,
                initialDataSendCallbacks = pending.initialDataSendCallbacks,
            )
        }
    }

    /** Drains the pending streams list and returns the items. */
    private fun drainPendingStreams(): List<PendingStream> {
        // Copying and clearing inside one lock hands each pending request to exactly one caller,
        // either flushPendingStreams or failPendingStreams.
        synchronized(pendingStreams) {
            val pending = pendingStreams.toList()
            pendingStreams.clear()
            return pending
        }
    }

    /** Fails all pending streams. */
    private fun failPendingStreams() {
        for (pending in drainPendingStreams()) {
            callbackExecutor.execute {
                pending.callbacks.onError(
                    StreamError.TRANSIENT,
                    "Stream group disconnecting"
                )
            }
        }
    }

    /** Closes all open user streams. */
    private fun closeAllStreams(error: StreamError? = null, message: String? = null) {
        // The keys are copied first because closeStream removes entries during the loop.
        val streamIds = streams.keys.toList()
        for (id in streamIds) {
            closeStream(id, error, message)
        }
    }

    /** Closes individual stream. */
    private fun closeStream(streamId: Int, error: StreamError?, message: String?) {
        // Removing the stream before anything else makes a second close of the same id a no-op.
        val stream = streams.remove(streamId) ?: return
        if (error != null && message != null) {
            stream.telemetry.putAnnotation("error", message)
        }
        stream.transitionTo(DGWStream.State.CLOSED)
        // onError is sent only when both error and message are given, so the default arguments
        // close a stream silently.
        if (error != null && message != null) {
            callbackExecutor.execute { stream.callbacks.onError(error, message) }
        }
    }

    /** Prefixes each header key with "x-dgw-app-" and encodes the headers as a JSON object. */
    private fun encodeHeaders(headers: Map<String, String>): ByteArray {
        // LinkedHashMap keeps the caller's header order in the JSON. For example, a header "k"
        // with value "v" becomes {"x-dgw-app-k":"v"}.
        val prefixed = LinkedHashMap<String, String>()
        for ((key, value) in headers) {
            prefixed["x-dgw-app-" + key] = value
        }
        return toJson(prefixed).toByteArray(Charsets.UTF_8)
    }

    private fun toJson(map: Map<String, String>): String {
        // Handles the empty case up front because the trailing-comma removal below assumes at
        // least one entry.
        if (map.isEmpty()) return "{}"
        val sb = StringBuilder("{")
        for ((key, value) in map) {
            sb.append('"').append(escapeJson(key)).append("\":")
                .append('"').append(escapeJson(value)).append("\",")
        }
        // Removes the comma written after the last pair.
        sb.setLength(sb.length - 1)
        sb.append("}")
        return sb.toString()
    }

    private fun escapeJson(s: String): String {
        val sb = StringBuilder()
        for (c in s) {
            // Escapes quotes, backslashes and the listed control characters; all other characters
            // are copied as they are.
            when (c) {
                '"' -> sb.append("\\\"")
                '\\' -> sb.append("\\\\")
                '\b' -> sb.append("\\b")
                '\u000C' -> sb.append("\\f")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\t' -> sb.append("\\t")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    companion object {
        /**
         * Shared by all groups; AtomicLong lets groups created on different threads get distinct
         * ids.
         */
        private val nextGroupId = AtomicLong(1)
    }

}
