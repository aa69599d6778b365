package com.facebook.distribgw.experimental.kotlin.client

/**
 * Callback for send operation completion notification.
 */
interface SendCallback {
    /**
     * Called when the send succeeds.
     */
    fun onSuccess()

    /**
     * Called when the send fails.
     */
    fun onFailure(failure: SendFailure)

    /**
     * Called when the send completes.
     * Default no-op.
     */
    fun onComplete() {}
}
