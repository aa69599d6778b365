/*
 * Describes one upload batch session: its user identity, session id, background status and a
 * sequence counter. The counter lives in the companion object, so all sessions share one sequence.
 */
package com.facebook.analytics2.session

import java.util.concurrent.atomic.AtomicInteger

class BatchSession {
  val identity: UserIdentity?
  val sessionId: String
  val identityKey: String
    get() = if (identity != null) identity.toKey() else "^^^"
  private var backgroundFlag: Boolean? = null
  /**
   * An explicit flag from the three-argument constructor wins; otherwise a session id containing
   * "bg", such as "bg-12", counts as background.
   */
  val isBackground: Boolean
    get() = if (backgroundFlag != null) backgroundFlag!!
    else sessionId.contains("bg")

  constructor(identity: UserIdentity?, sessionId: String, backgroundFlag: Boolean) {
    this.identity = identity
    this.sessionId = sessionId
    this.backgroundFlag = backgroundFlag
  }

  constructor(identity: UserIdentity?, sessionId: String) {
    this.identity = identity
    this.sessionId = sessionId
  }

  /**
   * True when there is no identity, or when accountId, subjectId and secondaryKey are each null or
   * "0"; for example, accountId "0" with the other two null gives true.
   */
  fun hasNoIdentity(): Boolean {
    if (identity == null) return true
    return ((identity.accountId ?: "0") == "0"
        && (identity.subjectId ?: "0") == "0"
        && (identity.secondaryKey ?: "0") == "0")
  }

  @Synchronized
  fun next(): Int {
    return sequenceCounter.incrementAndGet()
  }

  companion object {
    private val sequenceCounter = AtomicInteger(-1)
  }
}
