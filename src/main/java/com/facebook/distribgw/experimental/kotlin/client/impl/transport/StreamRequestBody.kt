package com.facebook.distribgw.experimental.kotlin.client.impl.transport

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

internal class StreamRequestBody(
    private val owner: StreamingCall,
) : RequestBody() {
    override fun contentType(): MediaType? = MediaType.parse("application/octet-stream")

    // Hands the sink to the owner and releases the suspended execute(); writes happen later.
    override fun writeTo(sink: BufferedSink) {
        // The sink is stored before completion, so execute() never resumes with a null sink.
        owner.sink = sink
        if (!owner.cancelled.get()) {
            owner.completion.complete(Unit)
        }
    }

    /**
     * Duplex: writeTo returns with the sink still open, and writeData keeps writing to it while
     * the response is read.
     */
    override fun isDuplex(): Boolean = true
}
