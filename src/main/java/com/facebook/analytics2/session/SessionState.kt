/*
 * Holds a session start time, set to 0 here; the class is open for subclasses.
 */
package com.facebook.analytics2.session

open class SessionState {
  val startTimeMs: Long

  init {
    startTimeMs = 0
  }
}
