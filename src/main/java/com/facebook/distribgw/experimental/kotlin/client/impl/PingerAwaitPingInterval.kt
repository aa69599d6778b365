/*
 * Waits one ping interval, then calls reset only if the pinger is still running.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl

internal suspend fun Pinger.awaitPingInterval() {
    kotlinx.coroutines.delay(intervalMs)
    if (running) {
        reset()
    }
}
