/*
 * When enabled, puts a package on the system's temporary power allowlist for durationMs, tagged as
 * push messaging. If PowerExemptionManager is unavailable, the call does nothing. A
 * RuntimeException from the system, such as a SecurityException when the permission is missing, is
 * logged and swallowed.
 */
package com.facebook.rti.pushv2.delivery

import android.content.Context
import android.os.PowerExemptionManager
import com.facebook.debug.logging.DebugLog

/**
 * Lets a package run for a while when the device is idle, so it can handle the push broadcast it
 * is about to get. Off unless enabled; needs the system's allowlisting permission.
 */
class DeviceIdleTempAllowlistHelper(
    private val context: Context,
    private val enabled: Boolean,
    private val durationMs: Long,
) {
  fun addToTempAllowlist(packageName: String) {
    if (!enabled) {
      return
    }
    try {
      context
          .getSystemService(PowerExemptionManager::class.java)
          ?.addToTemporaryAllowList(
              packageName, PowerExemptionManager.REASON_PUSH_MESSAGING, "fbns", durationMs)
    } catch (e: RuntimeException) {
      DebugLog.warn(TAG, "Failed to allowlist %s", packageName)
    }
  }

  private companion object {
    const val TAG = "DeviceIdleTempAllowlistHelper"
  }
}
