/*
 * Declares hooks for reporting bandwidth, metered-network and new-interface changes for a
 * connection, and the integer codes for foreground, background and suspended states.
 */
package com.facebook.realtime.common.appstate.syncerinterface

interface IAppStateSyncer {
  fun notifyBandwidthChange(connectionHash: Long, bandwidth: Long)

  fun notifyNetworkStateChange(newStateIsMetered: Boolean)

  fun notifyNewInterface(
    connectionHash: Long,
    interfaceNum: Int,
    interfaceName: String,
  )

  enum class AppState(@JvmField val value: Int) {
    Foreground(0),
    Background(1),
    Suspended(2),
  }
}
