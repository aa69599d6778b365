package com.facebook.rti.notifgateway

import com.facebook.rti.notifgateway.interfaces.PublishCallback
import com.facebook.rti.notifgateway.streamhandler.NotifGatewayStreamHandler

/**
 * Streams are addressed by name, so every call's streamName should match a name passed to
 * createStream.
 */
interface NotifGatewayStreamManager {
    /**
     * Close the stream
     *
     * @param streamName Name of the stream and this should match the one in [createStream]
     * @param cancelAllPendingCallbacks Set to true to cancel all pending callbacks associated with
     * this stream
     */
    fun closeStream(streamName: String?, errorCode: String?, cancelAllPendingCallbacks: Boolean)

    /**
     * Create a stream
     *
     * @param streamName Name of the stream
     * @param streamHandler Handler receiving the events of the stream. Check
     * [NotifGatewayStreamHandler] for further details
     * @param appAssignedHeaders headers assigned by the app
     */
    fun createStream(
        streamName: String,
        streamHandler: NotifGatewayStreamHandler,
        appAssignedHeaders: Map<String, String>)

    /**
     * The stream name should match the one given to createStream.
     */
    fun isStreamConnected(streamName: String?): Boolean

    /**
     * Unlike isStreamConnected, this also returns true while the stream is still connecting.
     */
    fun isStreamConnectedOrConnecting(streamName: String?): Boolean

    /**
     * Publish a message on a stream
     *
     * @param publishCallback Callback for the result of the publish
     * @param pubSeqId ID associated to this message
     */
    fun publish(
        streamName: String?,
        messageBytes: ByteArray?,
        publishCallback: PublishCallback?,
        pubSeqId: String
    )
}
