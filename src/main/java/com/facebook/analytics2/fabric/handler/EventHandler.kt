/*
 * Callback contract for an event pipeline: it receives each event or dropped event, session and
 * identity changes, and flush requests.
 */
package com.facebook.analytics2.fabric.handler

import com.facebook.analytics2.session.BatchSession
import com.facebook.analytics2.session.UserIdentity

interface EventHandler {
  fun flush()

  fun onSessionChanged(session: BatchSession)
  fun onIdentityChanged(identity: UserIdentity)

  fun onEvent(eventRecord: EventRecord)
  fun onEventDropped(eventRecord: EventRecord)

  companion object
}
