/*
 * Turns the OkHttp response of a StreamingCall into the owner's callbacks. Headers come first,
 * then either an error for a non-200 status, or data chunks followed by completion. Each callback
 * is skipped once the owner is cancelled, and the response is closed on every path.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl.transport

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import okio.Buffer

internal class ResponseCallback(
    private val owner: StreamingCall,
) : Callback {
    override fun onResponse(call: Call, response: Response) {
        val statusCode = response.code()
        val headers = response.headers().toMultimap()

        if (!owner.cancelled.get()) {
            owner.onHeaders?.invoke(statusCode, headers)
        }

        // Any status other than 200, including other 2xx codes, is reported as an error; onHeaders
        // has already fired for it.
        if (statusCode != 200) {
            if (!owner.cancelled.get()) {
                owner.onError?.invoke(Exception("HTTP error: $statusCode ${response.message()}"))
            }
            response.close()
            return
        }

        try {
            val source = response.body()!!.source()
            val buffer = Buffer()

            while (!owner.cancelled.get()) {
                // Each read pulls at most 65536 bytes into the buffer and returns -1 at end of
                // stream. readByteArray then drains the buffer, so each chunk holds only this
                // read's bytes.
                val bytesRead = source.read(buffer, 65536)
                if (bytesRead == -1L) break

                val chunk = buffer.readByteArray()
                if (chunk.isNotEmpty() && !owner.cancelled.get()) {
                    owner.onData?.invoke(chunk)
                }
            }

            if (!owner.cancelled.get()) {
                owner.onComplete?.invoke()
            }
        } catch (e: IOException) {
            if (!owner.cancelled.get()) {
                owner.onError?.invoke(e)
            }
        } finally {
            response.close()
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        // If execute() is still suspended on completion, the IOException is rethrown from its
        // await; otherwise it goes to onError.
        if (!owner.completion.isCompleted) {
            owner.completion.completeExceptionally(e)
        } else if (!owner.cancelled.get()) {
            owner.onError?.invoke(e)
        }
    }
}
