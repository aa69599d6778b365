/*
 * Forwards connection lifecycle events to a list of listeners. Each notify method holds the list's
 * lock while it calls the matching callback on every listener in list order. A listener therefore
 * runs on the caller's thread, and a slow one delays the ones after it. The companion hands out
 * one shared tracker.
 */
package com.facebook.rti.mqtt.common.tracking

/** Passes connection events on to its listeners */
class NetworkTracker {
  interface Listener {
    fun onStarted()
    fun onConnecting(why: String)
    fun onFailed(why: String)
    fun onDisconnected(why: String)
    fun onError(why: Int, rc: String)
    fun onStopped(why: String)
  }

  /**
   * Each notify method holds this list's monitor for its whole loop, so callbacks from two notify
   * calls never interleave.
   */
  private val listeners: MutableList<Listener> = ArrayList()
  fun notifyStarted() {
    synchronized(listeners) {
      for (l in listeners) {
        l.onStarted()
      }
    }
  }

  fun notifyConnecting(caller: String) {
    synchronized(listeners) {
      for (l in listeners) {
        l.onConnecting(caller)
      }
    }
  }

  fun notifyDisconnected(reason: String, code: Int) {
    synchronized(listeners) {
      for (l in listeners) {
        l.onDisconnected(reason)
      }
    }
  }

  fun notifyError(why: Int, message: String) {
    synchronized(listeners) {
      for (l in listeners) {
        l.onError(why, message)
      }
    }
  }

  fun notifyStopped(reason: String) {
    synchronized(listeners) {
      for (l in listeners) {
        l.onStopped(reason)
      }
    }
  }

  fun notifyFailed(reason: String) {
    synchronized(listeners) {
      for (l in listeners) {
        l.onFailed(reason)
      }
    }
  }

  companion object {
    /**
     * This is lateinit, so it is read only after get() has checked isInitialized.
     */
    private lateinit var mqttNetworkTracker: NetworkTracker

    /** Returns the shared tracker, creating it on first use. */
    @JvmStatic
    fun get(): NetworkTracker {
      if (!::mqttNetworkTracker.isInitialized) {
        mqttNetworkTracker = NetworkTracker()
      }
      return mqttNetworkTracker
    }
  }
}
