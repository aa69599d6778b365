/*
 * Prunes stored push registrations against the current state of compatible packages on the device.
 * getInstalledPackageInfos builds a map of package name to package status and info for every
 * compatible package. That map is meant as the input to removeInvalidRegistrations. That method
 * walks every stored registration and removes it unless its package is trusted and was registered
 * no earlier than its first install. Its boolean result tells the caller whether any registration
 * survived as valid.
 */
package com.facebook.rti.pushv2.token

import android.content.Context
import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.util.FbnsPackageInfo
import com.facebook.rti.common.util.FbnsPackageInfo.PackageStatus
import com.facebook.rti.common.util.GracefulSystemMethodHelper
import com.facebook.rti.common.util.PackageInfoUtil
import com.facebook.rti.mqtt.common.apps.CompatibleAppChecker
import com.facebook.rti.push.service.RegistrationState
import java.util.HashMap

class RegisteredAppChecker
constructor(
    private val applicationContext: Context,
    private val registrationState: RegistrationState,
    private val rtiGracefulSystemMethodHelper: GracefulSystemMethodHelper
) {
    companion object {
        const val TAG = "RegisteredAppChecker"
    }

    // Removes registrations of missing, untrusted or reinstalled apps; returns true if a valid one remains.
    fun removeInvalidRegistrations(apps: Map<String, FbnsPackageInfo>): Boolean {
        // Set only by a kept TRUSTED registration, so a null or unknown status never makes this
        // true.
        var hasRecord = false
        for (registration in registrationState.getRegisteredApps()) {
            val packageName = registration.packageName
            // A registration whose package is not a compatible package at all is dropped right
            // away.
            if (!apps.containsKey(packageName)) {
                DebugLog.d(
                    TAG,
                    "service/onStart/remove_registration_incompatible_app $packageName"
                )
                registrationState.removeRegistration(packageName)
                continue
            }
            val packageInfoState = apps[packageName]
            // The safe call means a missing info object or status falls through to the else
            // branch.
            when (packageInfoState?.status) {
                PackageStatus.NOT_INSTALLED, PackageStatus.DISABLED, PackageStatus.UNSUPPORTED -> {
                    DebugLog.d(
                        TAG,
                        "service/onStart/remove_registration_uninstalled_disabled_app $packageName"
                    )
                    registrationState.removeRegistration(packageName)
                }

                PackageStatus.NOT_TRUSTED -> {
                    DebugLog.d(
                        TAG,
                        "service/onStart/remove_registration_untrusted_app $packageName"
                    )
                    registrationState.removeRegistration(packageName)
                }

                PackageStatus.TRUSTED -> {
                    val packageInfo = packageInfoState?.packageInfo
                    // A token saved before the current install belongs to an earlier install. For
                    // example, a registration at 1000 ms with firstInstallTime 2000 ms is removed.
                    // Equal times are kept.
                    if (packageInfo != null && registration.timestampMs >= packageInfo.firstInstallTime) {
                        hasRecord = true
                    } else {
                        DebugLog.d(
                            TAG,
                            "service/onStart/remove_registration_invalid_token $packageName"
                        )
                        registrationState.removeRegistration(packageName)
                    }
                }

                else -> {
                    DebugLog.d(TAG, "service/onStart/wrong package info $packageName")
                }
            }
        }
        return hasRecord
    }

    fun getInstalledPackageInfos(): MutableMap<String, FbnsPackageInfo> {
        val hashMap = HashMap<String, FbnsPackageInfo>()
        for (next in CompatibleAppChecker.getCompatiblePackages()) {
            // Each compatible package gets an entry, keyed by its package name.
            hashMap[next] = PackageInfoUtil.getFbnsPackageInfo(
                applicationContext,
                next,
                64,
                rtiGracefulSystemMethodHelper
            )
        }
        return hashMap
    }
}
