/*
 * Maps drain reasons to integer codes and looks codes back up.
 */
package com.facebook.distribgw.experimental.kotlin.client

/**
 * Reasons a stream group is draining.
 */
enum class DrainReason(val value: Int) {
    ELB(0),
    SLB(1),
    APP_SERVER_PUSH(2),
    GRACE_PERIOD_EXPIRED(3),
    UNKNOWN(4),
    MAX_CONNECTION_AGE_EXCEEDED(5);

    companion object {
        /**
         * Scans every entry for a matching code, so 3 yields GRACE_PERIOD_EXPIRED, while 6 throws
         * IllegalArgumentException.
         */
        fun fromValue(value: Int): DrainReason {
            return values().find { it.value == value }
                ?: throw IllegalArgumentException("Unknown DrainReason value: $value")
        }
    }
}
