package com.facebook.distribgw.experimental.kotlin.client

/**
 * Per-stream callbacks for data reception.
 */
interface StreamEventListener {
    /**
     * Called when a stream receives data.
     *
     * @param data The received data
     */
    fun onData(data: ByteArray)

    /**
     * Called when a stream encounters an error.
     */
    fun onError(error: StreamError, reason: String)

    /**
     * Called when a stream has no more data to receive.
     * @param reason The reason for end of data
     */
    fun onEndOfData(reason: EndOfDataReason)

    /**
     * Called when a stream is in the process of draining.
     * @param reason The reason for draining
     */
    fun onDrain(reason: DrainReason)

    /**
     * Called when a stream is ready for data transmission.
     * @param stream The stream interface to use for sending data
     */
    fun onStream(stream: IDGWStream)
}
