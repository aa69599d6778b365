/*
 * Listener functions TerminalInterceptor copies onto the StreamingCall before execute(), when
 * callbacks are given.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl.interceptor

data class TransportCallbacks(
    val onHttpResponse: (Int, Map<String, List<String>>) -> Unit,
    val onData: (ByteArray) -> Unit,
    val onError: (Exception) -> Unit,
    val onComplete: () -> Unit
)
