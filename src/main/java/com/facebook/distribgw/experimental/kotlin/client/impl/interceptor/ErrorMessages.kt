/*
 * A compile-time constant, so its text is inlined wherever it is used.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl.interceptor

/** Messages of the errors the interceptor chain returns. */
internal object ErrorMessages {
  const val BACKGROUND_SUSPENDED_MESSAGE = "Stream group creation rejected - app is suspended in background"
}
