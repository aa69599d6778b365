/*
 * Turns system screen-on and screen-off broadcasts into FBNS actions. It rebroadcasts them through
 * SecureLauncher to the domain resolved by the configured trusted-app verifier, carrying the
 * owner's security context. getIntentFilters registers for the two screen actions, and onReceive
 * maps each one to its FBNS action string and sends it.
 */
package com.facebook.rti.pushv2.delivery

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.config.FbnsConfig
import com.facebook.secure.launcher.SecureLauncher
import com.facebook.secure.receiver.ReceiverCallback
import com.facebook.secure.receiver.ReceiverInfo

class ScreenStateReceiver2(
    private val owner: ScreenStateReceiver
) : ReceiverCallback {
    override fun getIntentFilters(): ArrayList<IntentFilter> =
        arrayListOf(
            IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_ON)
                addAction(Intent.ACTION_SCREEN_OFF)
            })

    override fun onReceive(
        context: Context,
        intent: Intent,
        receiver: ReceiverInfo
    ) {
        // Any other action maps to null, and the function returns without sending anything.
        val fbnsAction = when (intent.action) {
            Intent.ACTION_SCREEN_ON -> "com.facebook.oxygen.services.fbns.SYS_ENTER"
            Intent.ACTION_SCREEN_OFF -> "com.facebook.oxygen.services.fbns.SYS_EXIT"
            else -> null
        } ?: return

        val newIntent = Intent(fbnsAction)
        // An exception from resolving the domain or sending is logged and dropped, so it does not
        // escape onReceive.
        try {
            SecureLauncher.getInstance()
                .resolveDomain(
                    FbnsConfig.getInstance().trustedAppVerifier, "FBNS_DEFAULT_DOMAIN")
                .sendBroadcast2(newIntent,
                    owner.secureContextHelper.getSecurityContext())
        } catch (e: Exception) {
            DebugLog.warn(
                "FbnsScreenStateReceiver",
                e,
                "Failed to rebroadcast the screen state signal")
        }
    }
}
