/*
 * Holds an enum state in an AtomicReference and moves it only along edges listed in transitions,
 * calling onTransition after each change. Asking for the current state returns false, and an
 * unlisted edge throws IllegalStateException.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl

import java.util.concurrent.atomic.AtomicReference

class StateMachine<S : Enum<S>>(
    initialState: S,
    private val transitions: Map<S, Set<S>>,
    private val onTransition: ((from: S, to: S) -> Unit)?,
) {
  private val current = AtomicReference(initialState)

  val state: S
    get() = current.get()

  fun transitionTo(newState: S): Boolean {
    val from = current.get()
    if (from == newState) return false
    val allowed =
        transitions[from] ?: throw IllegalStateException("No transitions defined from $from")
    if (newState !in allowed) {
      throw IllegalStateException("Invalid transition: $from -> $newState")
    }
    current.set(newState)
    onTransition?.invoke(from, newState)
    return true
  }

  fun transitionFrom(expected: S, newState: S): Boolean {
    // Returns false without throwing when the state is not the expected one: transitionFrom(A, B)
    // while in C returns false.
    if (current.get() != expected) return false
    return transitionTo(newState)
  }

  /**
   * With no arguments this is always false.
   */
  fun isIn(vararg states: S): Boolean {
    return state in states
  }
}
