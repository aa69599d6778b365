/*
 * Keeps the AppStateEvent callbacks in a list guarded by a lock on that list, and notifyObservers
 * calls each one with the event.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl

/** Thread-safe notifier that fans out [AppStateEvent]s to registered observers. */
class AppStateNotifier : AppStateObserver {
  private val observers = mutableListOf<(AppStateEvent) -> Unit>()

  override fun addListener(observer: (AppStateEvent) -> Unit) {
    synchronized(observers) { observers.add(observer) }
  }

  override fun removeListener(observer: (AppStateEvent) -> Unit) {
    synchronized(observers) { observers.remove(observer) }
  }

  fun notifyObservers(event: AppStateEvent) {
    // Callbacks run on a copy taken under the lock, so a callback can add or remove listeners
    // without changing this dispatch.
    val snapshot = synchronized(observers) { observers.toList() }
    snapshot.forEach { it(event) }
  }
}
