/*
 * Checked exception for FeO2 errors, built from a message and optionally a cause.
 */
package com.facebook.mobileidservices.feo2.exception

/**
 * Exception used by FeO2.
 */
class FeO2Exception : Exception {
  constructor(message: String) : super(message)
  constructor(message: String, cause: Throwable) : super(message, cause)
}
