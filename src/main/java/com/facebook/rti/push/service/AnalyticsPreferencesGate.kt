/*
 * Exposes the LOG_ANALYTICS_EVENTS flag as a ValueProvider. get reads it again on every call and
 * yields false when nothing was stored.
 */
package com.facebook.rti.push.service

import com.facebook.rti.common.preferences.interfaces.PreferenceStore
import com.facebook.rti.common.util.ValueProvider
import com.facebook.rti.push.client.PreferencesKeys

/** Whether analytics events are sent: the sampling draw stored under LOG_ANALYTICS_EVENTS. */
class AnalyticsPreferencesGate(private val preferences: PreferenceStore) : ValueProvider {
  override fun get(): Any = preferences.getBoolean(PreferencesKeys.LOG_ANALYTICS_EVENTS.prefKey, false)
}
