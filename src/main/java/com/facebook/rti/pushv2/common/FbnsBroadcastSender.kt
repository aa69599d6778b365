/*
 * Delivers intents to other apps through the secure intent path, after adding the target to the
 * temporary idle allowlist, and falls back to a plain broadcast aimed at that package when
 * allowed. It also keeps an in-memory map of per-package reliable-delivery flags, guarded by a
 * lock on the map itself. Loading the map is queued on a background executor at construction, and
 * each change queues a save there.
 */
package com.facebook.rti.pushv2.common

import android.content.Context
import android.content.Intent
import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.executor.BackgroundExecutor
import com.facebook.rti.common.fbnssecureintent.SecureContextHelper
import com.facebook.rti.common.fbnssecureintent.SecureIntentFactory
import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationOutcome
import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationResult
import com.facebook.rti.common.preferences.interfaces.PreferenceStore
import com.facebook.rti.common.preferences.interfaces.PreferenceStoreFactory
import com.facebook.rti.common.preferences.interfaces.RtiPreferencesKeys
import com.facebook.rti.common.util.PackageChecker
import com.facebook.rti.pushv2.config.FbnsBootstrapConfig
import com.facebook.rti.pushv2.delivery.DeviceIdleTempAllowlistHelper

/**
 * Sends the push service's broadcasts to apps (registration results, notifications) through the
 * secure intent path, and keeps which packages asked for reliable (service) delivery. When the
 * secure path fails and the unsecured fallback is allowed, the intent goes out as a plain
 * broadcast to its package.
 */
class FbnsBroadcastSender(
    private val context: Context,
    private val config: FbnsBootstrapConfig,
    private val securityContextHelper: SecureContextHelper,
    private val allowlistHelper: DeviceIdleTempAllowlistHelper,
    private val unsecuredFallback: Boolean,
    preferences: PreferenceStoreFactory,
) : PackageChecker {
  private val preferenceStore: PreferenceStore =
      preferences.create(context, "rti.mqtt." + RtiPreferencesKeys.FBNS_STATE.key)
  /**
   * The methods here touch it only under a lock on the map itself. getReliableDeliveryPackages
   * hands out this same instance, not a copy, so its users need to take that lock too.
   */
  private val reliableDeliveryPackages: MutableMap<String, Boolean> = HashMap()

  init {
    EXECUTOR.execute(ReliableDeliveryLoader(this))
  }

  fun send(intent: Intent): CrossPackageOperationOutcome {
    val targetPackage = intent.`package`
    // Allowlisting comes before the send so the receiver can run if the device is idle; it is
    // skipped when the intent names no package.
    targetPackage?.let { allowlistHelper.addToTempAllowlist(it) }
    val outcome =
        SecureIntentFactory().create(securityContextHelper, intent).getCrossPackageOperation(targetPackage)
    // The secure outcome is returned as is when it succeeded, when the fallback is off, or when
    // the intent has no package. A plain broadcast is therefore only ever sent to a named package.
    if (outcome.result.isSucceeded || !unsecuredFallback || targetPackage == null) {
      return outcome
    }
    DebugLog.warn(TAG, "Secure send failed (%s), sending plain broadcast", outcome.result)
    // The fallback replaces the secure outcome with BROADCAST_SENT or BROADCAST_FAILED, chosen by
    // the launcher's boolean result.
    return CrossPackageOperationOutcome(
        if (securityContextHelper.getIntentLauncher().sendBroadcast(context, intent))
            CrossPackageOperationResult.BROADCAST_SENT
        else CrossPackageOperationResult.BROADCAST_FAILED)
  }

  fun shouldUseReliableDelivery(packageName: String): Boolean =
      synchronized(reliableDeliveryPackages) { reliableDeliveryPackages[packageName] == true }

  fun setReliableDeliveryEnabled(packageName: String, enabled: Boolean) {
    synchronized(reliableDeliveryPackages) { reliableDeliveryPackages[packageName] = enabled }
    // The map is updated at once under its lock, but persisting happens later on the executor, so
    // a save may lag behind this call.
    EXECUTOR.execute(ReliableDeliverySaver(this))
  }

  /** Reliable delivery is a per-package opt-in; no package is blocked here. */
  override fun isPackageAllowed(packageName: String): Boolean = shouldUseReliableDelivery(packageName)

  override fun isPackageBlocked(packageName: String): Boolean = false

  companion object {
    private const val TAG = "FbnsBroadcastSender"
    private val EXECUTOR = BackgroundExecutor.create("fbns_broadcast_sender")

    @JvmStatic fun getPreferenceStore(sender: FbnsBroadcastSender): PreferenceStore = sender.preferenceStore

    @JvmStatic
    fun getReliableDeliveryPackages(sender: FbnsBroadcastSender): MutableMap<String, Boolean> =
        sender.reliableDeliveryPackages
  }
}
