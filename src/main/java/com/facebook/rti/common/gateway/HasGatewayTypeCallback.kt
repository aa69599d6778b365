/*
 * Records whether the gateway type key exists and releases the latch that
 * GatewayTypeManager.hasGatewayType waits on.
 */
package com.facebook.rti.common.gateway

import com.facebook.rti.common.preferences.interfaces.PreferenceStore
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

class HasGatewayTypeCallback internal constructor(
  private val result: AtomicBoolean,
  private val latch: CountDownLatch,
) : PreferenceStore.ResultCallback<Boolean?> {
  override fun onResult(value: Boolean?) {
    complete(value as Boolean)
  }

  fun complete(value: Boolean) {
    // Set before countDown so the waiting thread sees the value.
    result.set(value)
    latch.countDown()
  }
}
