/*
 * Starts the push service in answer to a small allow-list of system broadcasts. onReceive first
 * drops any other action. For package removal or change events, it takes the affected package from
 * the intent's data URI and stops unless that package passes the compatibility check. Every
 * broadcast that gets past these filters launches the service with the broadcast action and this
 * app's own package name.
 */
package com.facebook.rti.pushv2.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.facebook.debug.logging.DebugLog
import com.facebook.rti.mqtt.common.apps.CompatibleAppChecker
import com.facebook.rti.push.client.FbnsServiceLauncher

/**
 * Receives system broadcasts and dispatches the handled ones for this package.
 */
class RegisteredSystemBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        DebugLog.debug(TAG, "onReceive %s", intent)
        // Any action outside the five accepted ones returns here before any other work, and so
        // does a null action.
        if (isUnhandledAction(intent)) {
            return
        }
        if (intent.action == Intent.ACTION_PACKAGE_REMOVED
            || intent.action == Intent.ACTION_PACKAGE_CHANGED
        ) {
            // For package broadcasts the data URI has the form package:<name>, so the
            // scheme-specific part is the package name.
            val packageName = intent.data?.schemeSpecificPart
            if (packageName == null) {
                DebugLog.debug(TAG, "unexpected null package name")
                return
            }
            DebugLog.debug(TAG, "%s removed or changed", packageName)
            if (!CompatibleAppChecker.isCompatible(packageName)) {
                DebugLog.debug(TAG, "%s is not a compatible apps", packageName)
                return
            }
        }
        val sourceAction = intent.action
        // The launch names this app's package as its source, even when the broadcast was about
        // another package.
        val sourcePackage = context.packageName
        FbnsServiceLauncher.launch(context, sourceAction, sourcePackage)
    }

    /**
     *
     * Ignored Intents
     * ------------------
     * Intent.ACTION_PACKAGE_ADDED
     * Intent.ACTION_PACKAGE_REPLACED
     * Intent.ACTION_TIMEZONE_CHANGED
     * Intent.ACTION_TIME_CHANGED
     * Intent.ACTION_LOCALE_CHANGED
     *
     * @param intent  the intent that was broadcast
     * @return true if intent is not handled and should be ignored, false otherwise
     */
    private fun isUnhandledAction(intent: Intent): Boolean {
        // Returns true unless the action equals one of five accepted values. The doc comment lists
        // only some examples of ignored actions; any other action is ignored too.
        return (intent.action != Intent.ACTION_BOOT_COMPLETED
                && intent.action != Intent.ACTION_MY_PACKAGE_REPLACED
                && intent.action != Intent.ACTION_PACKAGE_REMOVED
                && intent.action != Intent.ACTION_PACKAGE_CHANGED
                && intent.action != Intent.ACTION_USER_PRESENT)
    }

    companion object {
        private const val TAG = "RegisteredSystemBroadcastReceiver"
    }
}
