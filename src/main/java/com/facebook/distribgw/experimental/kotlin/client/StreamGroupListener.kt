package com.facebook.distribgw.experimental.kotlin.client

/**
 * Stream group-level callbacks.
 */
interface StreamGroupListener {

    /**
     * Called when the stream group is ready and can start creating streams.
     */
    fun onReady()

    /**
     *  Called when the connection is being drained.
     *  @param reason The reason for draining
     */
    fun onDrain(reason: DrainReason)

    /**
     * Called when an error occurs on a specific stream.
     *
     * @param streamId The ID of the stream that encountered the error
     * @param errorMessage The error message
     */
    fun onStreamError(streamId: Int, errorMessage: String)
}
