/*
 * Shuts down the request interceptor, logs the close, then cancels supervisorJob.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl

internal fun DGWClient.closeClient() {
    requestInterceptor.shutdown()
    log("Client closed")
    supervisorJob.cancel()
}
