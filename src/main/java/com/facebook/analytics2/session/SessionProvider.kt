/*
 * Abstracts where callers get the current SessionState from.
 */
package com.facebook.analytics2.session

interface SessionProvider {
  val session: SessionState
}
