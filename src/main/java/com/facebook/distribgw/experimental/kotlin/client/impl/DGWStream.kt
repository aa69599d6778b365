/*
 * Models one client stream whose lifecycle runs through a StateMachine with fixed allowed
 * transitions, starting in QUEUED. Every transition adds a telemetry point, and reaching CLOSED
 * hands the event to telemetryLogger. send frames data with an ack id, registers the callbacks
 * with RequestResponseManager, and then passes the frame to the transport. sendAndForget sends
 * without an ack, and clientHasFinishedSending moves the stream to CLOSING and sends end-of-data.
 * A creation timeout launched in the shared scope fires only if the stream is still CONNECTING
 * after ackTimeoutMs.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl

import com.facebook.distribgw.experimental.kotlin.client.IDGWStream
import com.facebook.distribgw.experimental.kotlin.client.SendCallback
import com.facebook.distribgw.experimental.kotlin.client.SendFailure
import com.facebook.distribgw.experimental.kotlin.client.StreamEventListener
import com.facebook.distribgw.experimental.kotlin.client.backport.FrameCodec
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A client stream that tracks its lifecycle
 *   QUEUED -> CONNECTING -> CONNECTED -> CLOSING -> CLOSED
 * and frames outgoing data for the transport.
 */
internal class DGWStream(
    override val streamId: Int,
    val callbacks: StreamEventListener,
    private val sendToTransport: (ByteArray) -> Unit,
    private val requestResponseManager: RequestResponseManager,
    private val configManager: ClientConfig,
    private val scope: CoroutineScope,
    private val telemetryLogger: TelemetryObserver,
    serviceId: String,
) : IDGWStream {

    enum class State {
        QUEUED,
        CONNECTING,
        CONNECTED,
        CLOSING,
        CLOSED
    }

    /**
     * Tags every lifecycle point of this stream with its stream and service ids.
     */
    private val telemetryEvent = TelemetryEvent().apply {
        putAnnotation("streamId", streamId)
        putAnnotation("serviceId", serviceId)
    }

    /**
     * CLOSED has no entry, so it has no outgoing transitions, and QUEUED can only move to
     * CONNECTING.
     */
    private val stateMachine = StateMachine<State>(
        initialState = State.QUEUED,
        transitions = mapOf(
            State.QUEUED to setOf(State.CONNECTING),
            State.CONNECTING to setOf(State.CONNECTED, State.CLOSING, State.CLOSED),
            State.CONNECTED to setOf(State.CLOSING, State.CLOSED),
            State.CLOSING to setOf(State.CLOSED),
        ),
        onTransition = { _, to ->
            // Enrich telemetry event with lifecycle points.
            telemetryEvent.addPoint(to.name.lowercase())
            if (to == State.CLOSED) {
                // Reaching CLOSED ends the telemetry event, whatever state the stream came from.
                telemetryLogger.onEventEnd(telemetryEvent)
            }
        }
    )

    val state: State get() = stateMachine.state

    /**
     * Shared by nextRequestId and send, so request ids and ack ids never repeat within a stream.
     * For example, the first send gets ack id 1 and the next id handed out is 2.
     */
    private val requestIdCounter = AtomicInteger(1)
    private var creationTimeoutJob: Job? = null
    /**
     * Guards markFirstDataPayload so that "first_data_payload" is recorded at most once per
     * stream.
     */
    private var firstPayloadSent = false

    fun nextRequestId(): Int = requestIdCounter.getAndIncrement()

    fun markFirstDataPayload() {
        if (!firstPayloadSent) {
            firstPayloadSent = true
            telemetryEvent.addPoint("first_data_payload")
        }
    }

    fun transitionTo(newState: State) {
        stateMachine.transitionTo(newState)
    }

    fun scheduleCreationTimeout(onTimeout: () -> Unit) {
        creationTimeoutJob = scope.launch {
            delay(configManager.ackTimeoutMs)
            // Rechecks the state so that a stream that connected or closed during the delay does
            // not time out, even if the timeout was not cancelled.
            if (stateMachine.isIn(State.CONNECTING)) {
                onTimeout()
            }
        }
    }

    fun cancelCreationTimeout() {
        creationTimeoutJob?.cancel()
        creationTimeoutJob = null
    }

    val telemetry: TelemetryEvent
        get() = telemetryEvent

    // -- IDGWStream --

    override fun send(data: ByteArray, callbacks: SendCallback) {
        // Sending is allowed only while CONNECTING or CONNECTED; otherwise the caller gets an
        // InvalidState failure.
        if (!stateMachine.isIn(State.CONNECTING, State.CONNECTED)) {
            callbacks.onFailure(
                SendFailure(
                    "Cannot send on stream $streamId in state $state",
                    SendFailure.Type.InvalidState
                )
            )
            return
        }

        val onFrameId = requestIdCounter.getAndIncrement()
        val frame = FrameCodec.encodeData(
            streamId = streamId,
            data = data,
            requiresAck = true,
            ackId = onFrameId,
        )

        val telemetryCallbacks = TelemetryCallbacks(callbacks, telemetryEvent)

        // Registers before the frame goes out, so an ack that arrives immediately finds its
        // callbacks.
        requestResponseManager.registerSend(
            ackId = onFrameId,
            callbacks = telemetryCallbacks,
            timeoutMs = configManager.ackTimeoutMs,
        )
        sendToTransport(frame)
    }

    override fun sendAndForget(data: ByteArray) {
        if (!stateMachine.isIn(State.CONNECTING, State.CONNECTED)) return

        // Ack id 0 is never produced by the counter, which starts at 1.
        val frame = FrameCodec.encodeData(
            streamId = streamId,
            data = data,
            requiresAck = false,
            ackId = 0,
        )
        sendToTransport(frame)
    }

    override fun clientHasFinishedSending() {
        // Makes repeated calls a no-op, so end-of-data is sent only once.
        if (stateMachine.isIn(State.CLOSED, State.CLOSING)) return

        transitionTo(State.CLOSING)
        val frame = FrameCodec.encodeEndOfData(streamId = streamId)
        sendToTransport(frame)
    }
}
