/*
 * Serves the get and set preference operations against one named store, which is opened anew on
 * every call. Values are copied between the store and Bundles by runtime type. Only booleans,
 * ints, longs and strings are copied; any other type is skipped without notice in both directions.
 */
package com.facebook.rti.push.service

import android.content.Context
import android.os.Bundle
import com.facebook.rti.common.preferences.interfaces.PreferenceStoreFactory
import com.facebook.rti.common.preferences.interfaces.RtiPreferencesKeys

/**
 * Reads and writes the push service's analytics preferences for a bound app: OP_GET_PREFERENCES
 * answers every stored value, OP_SET_PREFERENCES writes the request's boolean, int, long and
 * string values and answers whether the write was committed.
 */
class PreferencesRequestHandler(
    private val context: Context,
    private val preferences: PreferenceStoreFactory,
) : FbnsAidlStub.RequestHandler {

  override fun handle(operation: Int, data: Bundle): Bundle? {
    val store = preferences.create(context, "rti.mqtt." + RtiPreferencesKeys.ANALYTICS.key)
    val answer = Bundle()
    // Any other operation returns null so that FbnsAidlStub goes on to its next handler.
    when (operation) {
      FbnsAidlStub.OP_GET_PREFERENCES -> {
        // orEmpty turns a null map from getAll into no entries, which gives an empty answer.
        for ((key, value) in store.getAll().orEmpty()) {
          when (value) {
            is Boolean -> answer.putBoolean(key, value)
            is Int -> answer.putInt(key, value)
            is Long -> answer.putLong(key, value)
            is String -> answer.putString(key, value)
          }
        }
      }
      FbnsAidlStub.OP_SET_PREFERENCES -> {
        val editor = store.edit()
        for (key in data.keySet()) {
          @Suppress("DEPRECATION")
          when (val value = data.get(key)) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is String -> editor.putString(key, value)
          }
        }
        // One editor collects every value and a single commit writes them; its result is returned
        // under "committed".
        answer.putBoolean("committed", editor.commitWithLog(TAG, "failed to commit preferences"))
      }
      else -> return null
    }
    return answer
  }

  companion object {
    private const val TAG = "PreferencesRequestHandler"
  }
}
