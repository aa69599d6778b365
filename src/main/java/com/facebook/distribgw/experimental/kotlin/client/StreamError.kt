package com.facebook.distribgw.experimental.kotlin.client

/**
 * Errors reported to a stream's listener. The value is what reaches the group listener in place
 * of a stream id when the whole group is affected.
 */
enum class StreamError(val value: Int) {
    /** The stream or its group failed for a reason that may pass; a retry may succeed. */
    TRANSIENT(1),

    /** The server deauthenticated the connection. */
    DEAUTH(2),
}
