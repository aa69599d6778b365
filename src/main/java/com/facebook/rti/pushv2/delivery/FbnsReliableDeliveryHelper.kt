package com.facebook.rti.pushv2.delivery

import android.content.Intent
import android.os.Build
import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.config.FbnsConfig
import com.facebook.rti.common.fbnssecureintent.SecureContextHelper
import com.facebook.secure.launcher.SecureIpcManager

/**
 * Handles the internal logic required to deliver FBNS messages using the
 * reliable delivery strategy. This component is responsible for
 * starting the PushSdkFbnsReceiverService in the recipient package.
 */
class FbnsReliableDeliveryHelper(
    private val securityContextHelper: SecureContextHelper,
) {

    /**
     * Attempts to deliver a notification using the reliable strategy.
     */
    fun deliver(intent: Intent): DeliveryResult {
        // Without both a notification id and an explicit target package, nothing is started. The
        // result still names FG_SERVICE, with started set to false.
        val fbNotificationInfo = extractNotificationInfo(intent)
        return if (fbNotificationInfo != null) {
            val wasStarted =
                startReceiverService(intent, fbNotificationInfo.receiverPackageName)
            DeliveryResult(DeliveryStrategy.FG_SERVICE, wasStarted)
        } else {
            DeliveryResult(DeliveryStrategy.FG_SERVICE, false)
        }
    }

    /**
     * The actual logic to start the Service.
     */
    private fun startReceiverService(intent: Intent, targetPackageName: String?): Boolean {
        return try {
            // Copies the incoming intent so its extras carry over. It then readdresses the copy to
            // the fixed receiver service class in the target package and replaces its action.
            val startServiceIntent = Intent(intent).apply {
                setClassName(
                    targetPackageName ?: "",
                    "com.facebook.push.fbnslite.PushSdkFbnsReceiverService"
                )
                action = "com.facebook.rti.fbns.intent.RELIABLE_SERVICE_RECEIVE"
            }

            // Use SecureIpcManager to start the service securely; from Android O on
            // it is started as a foreground service.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // From Android O, apps in the background are restricted from starting ordinary
                // services, so the foreground variant is used there.
                SecureIpcManager.getInstance()
                    .getLauncher(
                        FbnsConfig.getInstance().trustedAppVerifier,
                        "FBNS_DEFAULT_DOMAIN"
                    )
                    .startForegroundService(startServiceIntent, securityContextHelper.getSecurityContext())
            } else {
                SecureIpcManager.getInstance()
                    .getLauncher(
                        FbnsConfig.getInstance().trustedAppVerifier,
                        "FBNS_DEFAULT_DOMAIN"
                    )
                    .startService(startServiceIntent, securityContextHelper.getSecurityContext())
            }

            DebugLog.debug(TAG, "Started FbnsReceiverService with secure IPC for package: %s", targetPackageName)
            true
        } catch (e: Exception) {
            DebugLog.warn(TAG, e, "Failed to start FbnsReceiverService")
            false
        }
    }

    /**
     * Extracts the notification information from the intent.
     */
    private fun extractNotificationInfo(intent: Intent): FbnsNotificationInfo? {
        return try {
            // Both lookups return null early. The try only guards against unexpected exceptions
            // while reading the intent.
            val pushNotifId = intent.getStringExtra("extra_notification_id") ?: return null
            // The package the intent is addressed to receives the notification
            val receiverPackageName = intent.`package` ?: return null
            // Only the id and receiver package come from the intent; every other field is a fixed
            // constant.
            FbnsNotificationInfo(
                pushNotifId,
                true,
                "",
                "",
                0L,
                0L,
                receiverPackageName,
                null,
                false,
            )
        } catch (e: Exception) {
            DebugLog.error(TAG, "Failed to extract notification info from intent", e)
            null
        }
    }

    /**
     * Represents the result of a delivery attempt using the "reliable" strategy.
     */
    data class DeliveryResult(val strategy: DeliveryStrategy, val started: Boolean) {
        override fun toString(): String = super.toString()
    }

    /**
     * The strategy used to attempt the delivery.
     */
    enum class DeliveryStrategy {
        FG_SERVICE,
    }

    companion object {
        private const val TAG = "FbnsReliableDeliveryHelper"
    }
}
