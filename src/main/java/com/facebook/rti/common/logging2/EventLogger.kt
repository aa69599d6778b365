/*
 * Logging contract for events, event details and errors, each stamped with seconds since start.
 */
package com.facebook.rti.common.logging2

interface EventLogger {
  fun logError(secondsSinceStart: Long, error: String)

  fun logEvent(secondsSinceStart: Long, event: String)

  fun logEventWithDetail(
    secondsSinceStart: Long,
    event: String,
    detail: String,
  )

  val timestamp: Long
}
