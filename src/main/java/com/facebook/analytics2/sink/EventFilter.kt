/*
 * Describes a per-event-name filter tied to an optional sink; every default method answers false.
 */
package com.facebook.analytics2.sink

interface EventFilter {
  val isEnabled: Boolean
    get() = false

  fun isEventAllowed(eventName: String): Boolean {
    return false
  }

  val sink: EventSink?

  fun isEventBlocked(eventName: String): Boolean {
    return false
  }

  fun isEventSampled(eventName: String): Boolean {
    return false
  }
}
