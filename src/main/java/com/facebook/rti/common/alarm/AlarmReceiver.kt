/*
 * Handles the alarm broadcast for one FbnsScheduledAlarm: it accepts only intents whose
 * authenticated sender is this app and whose auth bundle passes the signature check, then runs
 * that alarm's task. Its filter matches just that alarm's action, so each alarm has its own
 * receiver.
 */
package com.facebook.rti.common.alarm

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.config.FbnsConfig
import com.facebook.rti.common.guavalite.base.Objects2
import com.facebook.secure.receiver.ReceiverCallback
import com.facebook.secure.receiver.ReceiverInfo

class AlarmReceiver internal constructor(private val alarm: FbnsScheduledAlarm) :
  ReceiverCallback {
  override fun getIntentFilters(): ArrayList<IntentFilter> {
    val alarmFilter = IntentFilter()
    alarmFilter.addAction(FbnsScheduledAlarm.getAlarmAction(alarm))
    return ArrayList<IntentFilter>(listOf<IntentFilter>(alarmFilter))
  }

  override fun onReceive(context: Context, intent: Intent, receiver: ReceiverInfo) {
    // The sender package comes from the authenticator, not from the intent itself; on a mismatch
    // the broadcast is dropped with only a debug log.
    val packageName = FbnsScheduledAlarm.getIntentAuthenticator(alarm).getSenderPackage(intent)
    if (!Objects2.equal(packageName, FbnsScheduledAlarm.getAppContext(alarm).packageName)) {
      DebugLog.debug(TAG, "package mismatch; sender package=%s", intent.getPackage())
      return
    }
    val handle =
      FbnsConfig
        .getInstance()
        .createSecureIntentWithAuth(
          FbnsScheduledAlarm.getIntentAuthenticator(alarm),
          intent,
          null,
        )
    // A failed signature check is logged as a warning and the task is not run.
    if (!handle.isSecure) {
      DebugLog.warning(TAG, "invalid signature: %s", intent.toString())
      return
    }
    DebugLog.debug(TAG, "receiver; action=%s", intent.action)
    FbnsScheduledAlarm.getScheduledTask(alarm).run()
  }

  companion object {
    private const val TAG = "FbnsScheduledAlarm"
  }
}
