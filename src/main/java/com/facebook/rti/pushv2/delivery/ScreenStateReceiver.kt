/*
 * Guards a single dynamic receiver that wraps a ScreenStateReceiver2 created with this object.
 * Registration goes through SecureIpcManager, and unregistration goes through the context. Both
 * methods are synchronized on this instance, so register and unregister cannot interleave.
 */
package com.facebook.rti.pushv2.delivery

import android.content.Context
import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.fbnssecureintent.SecureContextHelper
import com.facebook.secure.launcher.SecureIpcManager
import com.facebook.secure.receiver.DelegatingBroadcastReceiver

/**
 * Registers and unregisters a dynamic receiver for screen state broadcasts.
 */
class ScreenStateReceiver(
    private val context: Context,
    internal val secureContextHelper: SecureContextHelper
) {

    /**
     * Non-null only after a successful registration, and reset to null by unregister.
     */
    private var screenStateReceiver: DelegatingBroadcastReceiver? = null

    /**
     * Registers the receiver if it is not registered yet.
     */
    @Synchronized
    fun register() {
        if (screenStateReceiver == null) {
            val screenStateReceiver2 = ScreenStateReceiver2(this)
            try {
                val dynamicBroadcastReceiver = DelegatingBroadcastReceiver(screenStateReceiver2)
                // The field is assigned only after this call succeeds. A failed registration
                // therefore leaves it null, and a later register tries again.
                SecureIpcManager.getInstance().registerReceiver(context, dynamicBroadcastReceiver)
                this.screenStateReceiver = dynamicBroadcastReceiver
            } catch (e: Exception) {
                DebugLog.warn(TAG, e, "Failed to register screen state receiver")
            }
        }
    }

    /**
     * Unregisters the receiver if it is registered.
     */
    @Synchronized
    fun unregister() {
        screenStateReceiver?.let {
            try {
                context.unregisterReceiver(it)
            } catch (e: Exception) {
                DebugLog.warn(TAG, e, "Failed to unregister screen state receiver")
            }
            // Cleared even when unregistering threw, so the instance can register again later.
            screenStateReceiver = null
        }
    }

    companion object {

        private const val TAG = "FbnsScreenStateReceiver"
    }
}
