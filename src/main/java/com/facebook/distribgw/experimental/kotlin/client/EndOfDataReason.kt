/*
 * Maps end-of-data reasons to integer codes 0 through 9 and looks codes back up.
 */
package com.facebook.distribgw.experimental.kotlin.client

/**
 * Reasons a stream has no more data to receive.
 */
enum class EndOfDataReason(val value: Int) {
    UNKNOWN(0),
    UPSTREAM_TERMINATION(1),
    CLIENT_HAS_FINISHED_SENDING(2),
    STREAM_ERROR(3),
    AUTH_ERROR(4),
    PARSING_ERROR(5),
    CLIENT_PUBACK_ERROR(6),
    UPSTREAM_EXCEPTION(7),
    DRAINING(8),
    ENDPOINT_REGISTRATION_FAILED(9);

    companion object {
        /**
         * Returns the entry whose code matches, so 8 yields DRAINING, while 10 or -1 throws
         * IllegalArgumentException.
         */
        fun fromValue(value: Int): EndOfDataReason {
            return values().find { it.value == value }
                ?: throw IllegalArgumentException("Unknown EndOfDataReason value: $value")
        }
    }
}
