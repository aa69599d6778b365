/*
 * Keeps the gateway client in step with the device idle state. Idle starts a session and non-idle
 * shuts it down, both on registration and on every idle-mode broadcast. When constructed with
 * enabled false, register and unregister do nothing. Both methods are synchronized, so they cannot
 * interleave on the receiver field.
 */
package com.facebook.rti.pushv2.delivery

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.DeadObjectException
import android.os.PowerManager
import com.facebook.debug.logging.DebugLog
import com.facebook.rti.pushv2.gateway.GatewayClient
import com.facebook.secure.launcher.SecureIpcManager
import com.facebook.secure.receiver.DynamicBroadcastReceiver

/**
 * Helper class to enable/disable the gateway connection based on Device Doze mode.
 * Listens for [PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED] and enables
 * or disables the gateway connection when the device enters or exits doze mode respectively
 */
class DozeModeReceiveHelper(
    private val appContext: Context,
    private val enabled: Boolean
) {
    /**
     * Non-null exactly while a receiver is registered. It stops register from adding a second one.
     */
    private var receiver: DynamicBroadcastReceiver? = null

    @Synchronized
    fun register(dozeStateListener: GatewayClient?) {
        if (enabled && this.receiver == null) {
            val listener = DozeModeListener(this, dozeStateListener)
            val receiver = DynamicBroadcastReceiver(listener)
            SecureIpcManager.getInstance().registerReceiver(appContext, receiver)
            this.receiver = receiver
            // Applies the current state right away, so the client matches the device before any
            // broadcast arrives.
            notifyDozeState(dozeStateListener)
        }
    }

    @Synchronized
    @SuppressLint("CatchGeneralException")
    fun unregister() {
        if (enabled) {
            receiver?.let {
                try {
                    appContext.unregisterReceiver(it)
                } catch (e: SecurityException) {
                    DebugLog.error(TAG, "Error removing doze listener. Security check failed", e)
                } catch (e: IllegalArgumentException) {
                    DebugLog.error(TAG, "Error removing doze listener. Invalid argument", e)
                } catch (e: RuntimeException) {
                    // Only a RuntimeException caused by DeadObjectException is logged and
                    // swallowed. Any other is rethrown to the caller.
                    val cause = e.cause
                    if (cause is DeadObjectException) {
                        DebugLog.error(TAG, "Error removing listener. System is dead", e)
                    } else {
                        throw e // Re-throw if it's not a DeadObjectException
                    }
                } finally {
                    // Cleared even when unregistering fails or rethrows, so a later register call
                    // can create a new receiver.
                    this.receiver = null
                }
            }
        }
    }

    private fun notifyDozeState(dozeStateListener: GatewayClient?) {
        if (dozeStateListener == null) {
            return
        }
        // Below API 23 isDeviceIdleMode is unavailable, so the client is left untouched there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val pm = appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            val isDozeMode = pm.isDeviceIdleMode
            DebugLog.verbose(TAG, "onDozeModeChanged to %s", isDozeMode)
            // Idle leads to startSession and non-idle to shutdown, with no check of the client's
            // current state.
            if (isDozeMode) {
                dozeStateListener.startSession()
            } else {
                dozeStateListener.shutdown()
            }
        }
    }

    companion object {
        private const val TAG = "FbnsDozeModeReceiveHelper"

        /**
         * Gives DozeModeListener access to the private notifyDozeState.
         */
        fun applyDozeState(manager: DozeModeReceiveHelper, gatewayClient: GatewayClient?) {
            manager.notifyDozeState(gatewayClient)
        }
    }
}
