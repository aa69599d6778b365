/*
 * Decides whether the selected gateway differs from the one last stored, using an asynchronous
 * preference store while blocking the caller. Each query creates a latch and an AtomicBoolean,
 * hands them to a callback and waits up to five seconds; if no answer arrives in time, the result
 * is the boolean's initial false.
 */
package com.facebook.rti.common.gateway

import android.content.Context
import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.preferences.interfaces.PreferenceStore
import com.facebook.rti.common.preferences.interfaces.PreferenceStoreFactory
import com.facebook.rti.common.preferences.interfaces.RtiPreferencesKeys
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * This class maintains a preference storing the last gateway type selected.
 */
class GatewayTypeManager(
  private val context: Context,
  private val preferencesManagerProvider: PreferenceStoreFactory,
) {
  fun isNonMqttGateway(gatewayType: String): Boolean {
    // Peek into the flag store and check the last gateway type selected
    val peekGatewayTypePrefs =
      preferencesManagerProvider.create(
        context,
        "rti.mqtt." + RtiPreferencesKeys.FBNS_STATE.key,
      )
    if (hasGatewayType(peekGatewayTypePrefs)) {
      // With a stored type, the answer is whether it differs from gatewayType, and the callback
      // saves the new type when it does.
      return gatewayTypeChanged(peekGatewayTypePrefs, gatewayType)
    } else {
      // No gateway type is set, we'll save what's currently selected
      saveGatewayType(peekGatewayTypePrefs, gatewayType)
      // Nothing stored yet: any gateway other than MQTT counts as a change
      return gatewayType != "MQTT"
    }
  }

  fun hasGatewayType(preferencesManager: PreferenceStore): Boolean {
    val gatewayTypeIsPresent = AtomicBoolean(false)
    val gatewayTypeIsPresentFuture = CountDownLatch(1)
    val callback =
      HasGatewayTypeCallback(gatewayTypeIsPresent, gatewayTypeIsPresentFuture)
    preferencesManager.containsAsync(GATEWAY_TYPE_KEY, callback)
    awaitLatch(gatewayTypeIsPresentFuture, "Failed to check if gateway type is present in preferences")
    return gatewayTypeIsPresent.get()
  }

  fun gatewayTypeChanged(
    preferencesManager: PreferenceStore,
    gatewayType: String,
  ): Boolean {
    val gatewayTypeChanged = AtomicBoolean(false)
    val gatewayTypeChangedFuture = CountDownLatch(1)
    val callback =
      GatewayTypeCallback(
        gatewayType,
        this,
        preferencesManager,
        gatewayTypeChanged,
        gatewayTypeChangedFuture,
      )
    // An absent key yields the empty-string default, which differs from any non-empty gatewayType.
    preferencesManager.getStringAsync(GATEWAY_TYPE_KEY, "", callback)
    awaitLatch(gatewayTypeChangedFuture, "Failed to get gateway type from preferences")
    return gatewayTypeChanged.get()
  }

  fun saveGatewayType(
    preferencesManager: PreferenceStore,
    gatewayType: String,
  ) {
    // The commit runs only when putString returns a non-null editor; failures are logged under
    // SRC.
    preferencesManager
      .edit()
      .putString(GATEWAY_TYPE_KEY, gatewayType)
      ?.commitWithLog(SRC, "Failed to save gateway type in preferences")
  }

  private fun awaitLatch(
    gatewayTypeChangedFuture: CountDownLatch,
    errorMessage: String,
  ) {
    try {
      // A timeout returns without any log, while an interrupt is logged and swallowed; either way
      // the caller reads whatever the callback has set so far.
      gatewayTypeChangedFuture.await(5, TimeUnit.SECONDS)
    } catch (e: InterruptedException) {
      DebugLog.warn(
        SRC,
        e,
        errorMessage,
      )
    }
  }

  companion object {
    private const val SRC: String = "FbnsGatewayTypeManager"
    private const val GATEWAY_TYPE_KEY: String = "gateway_type"
  }
}
