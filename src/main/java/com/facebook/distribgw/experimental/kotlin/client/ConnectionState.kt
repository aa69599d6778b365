package com.facebook.distribgw.experimental.kotlin.client

import com.facebook.platform.annotations.Experimental

/**
 * Stream group connection state values.
 */
@Experimental
enum class ConnectionState(
    val value: Int,
) {
    /** Stream group has not started */
    NOT_STARTED(0),

    /** Stream group is connecting */
    CONNECTING(3),

    /** Stream group is connected */
    CONNECTED(1),

    /** Stream group is disconnected */
    DISCONNECTED(2);

    /**
     * Wire values don't follow declaration order, so use value, not ordinal; the empty companion
     * allows extension functions on it.
     */
    companion object
}
