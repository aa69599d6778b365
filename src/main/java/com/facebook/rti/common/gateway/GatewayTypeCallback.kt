/*
 * Receives the stored gateway type, compares it with the current one, saves the current type when
 * they differ, then releases the caller waiting in GatewayTypeManager.
 */
package com.facebook.rti.common.gateway

import com.facebook.rti.common.preferences.interfaces.PreferenceStore
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

class GatewayTypeCallback internal constructor(
  private val currentGateWayType: String,
  private val manager: GatewayTypeManager,
  private val peekGatewayTypePrefs: PreferenceStore,
  private val gatewayTypeChanged: AtomicBoolean,
  private val gatewayTypeChangedFuture: CountDownLatch,
) : PreferenceStore.ResultCallback<String?> {
  override fun onResult(value: String?) {
    handleResult(value as String)
  }

  fun handleResult(result: String) {
    // An empty stored value, the read default, also counts as a change.
    this.gatewayTypeChanged.set(!currentGateWayType.equals(result))
    if (this.gatewayTypeChanged.get()) {
      // Store the current gateway type when it differs from the saved one.
      manager.saveGatewayType(peekGatewayTypePrefs, currentGateWayType)
    }
    // Counted down last, so the flag and save request come first.
    gatewayTypeChangedFuture.countDown()
  }
}
