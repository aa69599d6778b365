/*
 * Turns an analytics-enabled preference result into the shared FBNS analytics logger's enabled
 * state.
 */
package com.facebook.rti.pushv2.service

import com.facebook.rti.common.preferences.interfaces.PreferenceStore

class AnalyticsEnabledListener internal constructor() : PreferenceStore.ResultCallback<Boolean?> {

    override fun onResult(result: Boolean?) {
        // The result must be a non-null Boolean, or the cast throws.
        applyAnalyticsEnabled(result as Boolean)
    }

    fun applyAnalyticsEnabled(enabled: Boolean) {
        FbnsServiceDelegateV2.fbnsAnalyticsLogger.setEnabled(enabled)
    }
}
