/*
 * Unchecked exception that only carries a message, adding no fields or behavior.
 */
package com.facebook.rti.notifgateway.exceptions

class StreamNotFoundException(message: String) : RuntimeException(message)
