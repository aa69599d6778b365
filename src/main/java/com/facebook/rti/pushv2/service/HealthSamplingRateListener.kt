/*
 * Keeps the stored health-stats sample rate within 0 to 10000 inclusive. A rate read from
 * preferences is checked, and only an out-of-range value is overwritten. The replacement is 1 in
 * debug builds or 10000 otherwise, and the change is committed with logging.
 */
package com.facebook.rti.pushv2.service

import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.preferences.interfaces.PreferenceStore
import com.facebook.rti.common.util.BuildEnvironment
import com.facebook.rti.push.client.PreferencesKeys

class HealthSamplingRateListener internal constructor(
    private val environment: BuildEnvironment,
    private val preferencesManager: PreferenceStore
) : PreferenceStore.ResultCallback<Int?> {

    override fun onResult(result: Int?) {
        validateHealthSamplingRate((result as Number).toInt())
    }

    fun validateHealthSamplingRate(healthSamplingRate: Int) {
        // Both bounds are valid: 0 and 10000 pass unchanged, while -1 in a release build becomes
        // 10000 and 10001 in a debug build becomes 1.
        if (healthSamplingRate < 0 || healthSamplingRate > 10000) {
            val healthSamplingRate2 = if (environment.isDebugBuild()) 1 else 10000
            DebugLog.info(
                "FbnsServiceDelegateV2",
                "initialize/reset healthSamplingRate, oldRate %d newRate %d",
                healthSamplingRate,
                healthSamplingRate2
            )

            val editor = preferencesManager.edit()
            PreferencesKeys.LOGGING_HEALTH_STATS_SAMPLE_RATE.set(
                editor,
                healthSamplingRate2
            )
            // The commit is skipped when edit returns null.
            editor?.commitWithLog(
                "FbnsServiceDelegateV2",
                "PreferencesManager failed to commit health stat sample rate to analytics preferences"
            )
        }

    }
}
