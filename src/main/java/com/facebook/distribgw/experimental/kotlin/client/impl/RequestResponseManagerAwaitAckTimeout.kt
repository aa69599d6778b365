/*
 * Waits timeoutMs, then calls onAckTimeout unconditionally; only cancelling the coroutine prevents
 * this.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl

internal suspend fun RequestResponseManager.awaitAckTimeout(ackId: Int, timeoutMs: Long) {
    kotlinx.coroutines.delay(timeoutMs)
    onAckTimeout(ackId)
}
