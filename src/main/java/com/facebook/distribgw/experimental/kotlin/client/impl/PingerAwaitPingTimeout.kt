/*
 * Waits the ping timeout and calls onTimeout, if set, only while running.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl

internal suspend fun Pinger.awaitPingTimeout() {
    kotlinx.coroutines.delay(timeoutMs)
    if (running) {
        onTimeout?.invoke()
    }
}
