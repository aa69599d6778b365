/*
 * Unchecked exception holding just a message string, with no extra state.
 */
package com.facebook.rti.notifgateway.exceptions

class UnsupportedStreamException(message: String) : RuntimeException(message)
