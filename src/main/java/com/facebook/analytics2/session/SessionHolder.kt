/*
 * Exposes one shared SessionState held in a mutable static field.
 */
package com.facebook.analytics2.session

class SessionHolder : SessionProvider {
  override val session: SessionState
    get() = sessionState

  companion object {
    /**
     * Reassigning this field changes what every SessionHolder returns.
     */
    @JvmField
    var sessionState: SessionState = SessionState()
  }
}
