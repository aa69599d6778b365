/*
 * Maps the integer close codes from the gateway to this enum; fromCode returns the first constant
 * whose code matches and UNKNOWN for any other integer.
 */
package com.facebook.rti.notifgateway.interfaces

import com.facebook.distribgw.experimental.kotlin.client.StreamError

/**
 * Why the gateway closed a stream. TRANSIENT and DEAUTH carry the gateway client's StreamError
 * values; the rejections have no code of their own in this client, so other codes read as UNKNOWN.
 */
enum class NotifGatewayStreamErrorCode(val code: Int?) {
  TRANSIENT(StreamError.TRANSIENT.value),
  DEAUTH(StreamError.DEAUTH.value),
  /**
   * A null code never equals an Int, so fromCode never returns these three; they can only be
   * chosen by name.
   */
  STREAM_INIT_REJECTION(null),
  STREAM_REJECTED(null),
  UNKNOWN(null);

  companion object {
    @JvmStatic
    fun fromCode(code: Int): NotifGatewayStreamErrorCode =
        values().firstOrNull { it.code == code } ?: UNKNOWN
  }
}
