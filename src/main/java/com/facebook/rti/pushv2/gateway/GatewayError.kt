/*
 * Failure codes a gateway passes to GatewayListener.onError.
 */
package com.facebook.rti.pushv2.gateway

enum class GatewayError {
    CLIENT_NOT_INITIALIZED,
    CONNECTION_NOT_FOUND,
    UNKNOWN_ERROR,
    PUBLISH_FAILED
}
