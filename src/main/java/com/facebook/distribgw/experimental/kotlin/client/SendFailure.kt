package com.facebook.distribgw.experimental.kotlin.client

/**
 * Represents a send failure with a message and type.
 */
class SendFailure(val message: String, private val type: Type) {
    /**
     * type is private, so callers can read only message and never which kind of failure occurred.
     */
    enum class Type {
        /** Timeout */
        Timeout,

        /** Transport failure */
        Transport,

        /** Invalid state */
        InvalidState,

        /** Data corruption */
        DataCorruption,

        /** Unknown error */
        Unknown,
    }
}
