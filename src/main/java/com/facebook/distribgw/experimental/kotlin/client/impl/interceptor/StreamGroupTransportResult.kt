/*
 * Result of an interceptor request: TerminalInterceptor sets transport on success and error on
 * failure.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl.interceptor

import com.facebook.distribgw.experimental.kotlin.client.impl.transport.StreamingCall

data class StreamGroupTransportResult(
    val transport: StreamingCall? = null,
    val httpStatusCode: Int? = null,
    val error: Exception? = null
)
