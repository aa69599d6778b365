/*
 * Schedules a delayed task in this process by pairing an AlarmManager wakeup alarm with a
 * dynamically registered, unexported receiver for an action built from the use case and optional
 * suffix. The constructor builds the authenticated PendingIntent once. schedule registers the
 * receiver and sets the alarm unless one is pending, reschedule replaces any pending alarm, and
 * cancel clears the alarm and unregisters the receiver. When the broadcast arrives, AlarmReceiver
 * checks it and runs the wrapped task, which first clears the pending flag under this object's
 * monitor.
 */
package com.facebook.rti.common.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.fbnssecureintent.SecureContextHelper
import com.facebook.rti.common.guavalite.base.Optional
import com.facebook.rti.common.time.ElapsedRealtimeClock
import com.facebook.rti.common.util.GracefulSystemMethodHelper
import com.facebook.rti.common.util.ServiceManager
import com.facebook.secure.pendingintent.SecurePendingIntent
import com.facebook.secure.receiver.DynamicBroadcastReceiver
import java.util.concurrent.TimeUnit

/**
 * {@code FbnsScheduledAlarm} allows class to schedule a delayed task, which will be executed
 * within same process. Simply encapsulates AlarmManager+BroadcastReceiver.
 */
class FbnsScheduledAlarm : AlarmScheduler {
  private val appContext: Context
  private val scheduledTask: Runnable
  /**
   * Optional extra action segment, so several alarms with the same use case can coexist.
   */
  private val intentSuffix: String?
  private val handler: Handler?
  private val rtiGracefulSystemMethodHelper: GracefulSystemMethodHelper
  private val intentAuthenticator: SecureContextHelper
  private val scheduledAlarmUseCase: FbnsScheduledAlarmUseCase
  private val alarmReceiver: BroadcastReceiver
  private val elapsedRealtimeClock: ElapsedRealtimeClock
  private var alarmManager: AlarmManager
  /**
   * Tracks registration so that schedule registers only once and cancel unregisters only when
   * needed.
   */
  private var receiverRegistered = false
  /**
   * Null when building the PendingIntent threw a SecurityException.
   */
  private val pendingIntent: PendingIntent?
  private var alarmScheduled = false

  constructor(
    context: Context,
    serviceManager: ServiceManager,
    elapsedRealtimeClock: ElapsedRealtimeClock,
    handler: Handler?,
    rtiGracefulSystemMethodHelper: GracefulSystemMethodHelper,
    scheduledTask: Runnable,
    scheduledAlarmUseCase: FbnsScheduledAlarmUseCase,
  ) : this(
    context,
    serviceManager,
    elapsedRealtimeClock,
    handler,
    rtiGracefulSystemMethodHelper,
    scheduledTask,
    scheduledAlarmUseCase,
    null,
  )

  constructor(
    appContext: Context,
    serviceManager: ServiceManager,
    elapsedRealtimeClock: ElapsedRealtimeClock,
    handler: Handler?,
    rtiGracefulSystemMethodHelper: GracefulSystemMethodHelper,
    scheduledTask: Runnable,
    scheduledAlarmUseCase: FbnsScheduledAlarmUseCase,
    intentSuffix: String?,
  ) {
    this.appContext = appContext
    this.elapsedRealtimeClock = elapsedRealtimeClock
    this.handler = handler
    this.rtiGracefulSystemMethodHelper = rtiGracefulSystemMethodHelper
    // The wrapper clears the pending flag under the same monitor as the synchronized methods
    // before running the task, so the task itself can call schedule to set the next alarm.
    this.scheduledTask = Runnable {
      synchronized(this) { alarmScheduled = false }
      scheduledTask.run()
    }
    this.scheduledAlarmUseCase = scheduledAlarmUseCase
    this.intentSuffix = intentSuffix
    this.intentAuthenticator =
      SecureContextHelper
        .Builder()
        .setContext(appContext)
        .build()

    val alarmManagerOpt: Optional<AlarmManager?> =
      serviceManager.ensureService<AlarmManager?>(Context.ALARM_SERVICE, AlarmManager::class.java)
    // Without an AlarmManager nothing can be scheduled, so construction fails outright.
    if (!alarmManagerOpt.isPresent) {
      throw IllegalArgumentException("Cannot acquire Alarm service")
    }
    this.alarmManager = alarmManagerOpt.get()!!
    this.alarmReceiver = DynamicBroadcastReceiver(AlarmReceiver(this))
    // Restricting the intent to this package keeps the broadcast inside the app; the appended auth
    // bundle lets AlarmReceiver verify it.
    val intent = Intent(buildAlarmAction()).setPackage(appContext.packageName)
    val alarmIntent = intentAuthenticator.appendAuthBundleToIntent(intent)
    var pendingIntent: PendingIntent?
    try {
      // Request code 0 with FLAG_UPDATE_CURRENT yields one PendingIntent per action, so reschedule
      // and cancel refer to the same alarm.
      pendingIntent =
        SecurePendingIntent
          .builder()
          .setIntent(alarmIntent!!)
          .build()
          .getPendingIntent(appContext, 0, PendingIntent.FLAG_UPDATE_CURRENT)
    } catch (se: SecurityException) {
      DebugLog.error(TAG, se, "Error creating pending intent")
      pendingIntent = null
    }

    this.pendingIntent = pendingIntent
  }

  /**
   * Cancel the previously scheduled alarm (if any). Unregister the receiver.
   */
  @Synchronized
  override fun cancel() {
    cancelAlarm()
    if (receiverRegistered) {
      // The flag stays true if unregistering fails, so a later cancel tries again.
      receiverRegistered =
        !rtiGracefulSystemMethodHelper.unregisterReceiver(appContext, alarmReceiver)
    }
  }

  /**
   * Schedule the next alarm. May be called several times. If called while a previous alarm is still
   * pending, nothing happens (but the broadcast receiver will be registered).
   */
  @Synchronized
  override fun schedule(delay: Long, timeUnit: TimeUnit) {
    registerReceiver()
    // A pending alarm keeps its original trigger time and the new delay is ignored; reschedule is
    // the way to move it.
    if (!alarmScheduled) {
      val intervalMs = timeUnit.toMillis(delay)
      scheduleAlarm(intervalMs)
    }
  }

  /**
   * Cancel the previously scheduled alarm, if any, and then schedule the next alarm.
   */
  @Synchronized
  override fun reschedule(delay: Long, timeUnit: TimeUnit) {
    cancelAlarm()
    scheduleAlarm(timeUnit.toMillis(delay))
  }

  private fun registerReceiver() {
    if (!receiverRegistered) {
      // Uses the same action as the PendingIntent; when a handler is given, onReceive runs on that
      // handler's thread.
      receiverRegistered =
        rtiGracefulSystemMethodHelper.registerReceiver(
          appContext,
          alarmReceiver,
          IntentFilter(buildAlarmAction()),
          null /* broadcastPermission */,
          handler,
          false /* exported */,
        )
    }
  }

  private fun scheduleAlarm(intervalMs: Long) {
    // Set before the call so that the failure path below can reset it.
    alarmScheduled = true
    // Elapsed-realtime base: with now() at 10,000 ms and a 30 s delay, the alarm fires at 40,000
    // ms, wakes the device, and the log shows intervalSec=30.
    val triggerAtMillis = elapsedRealtimeClock.now() + intervalMs
    try {
      rtiGracefulSystemMethodHelper.setAlarm(
        alarmManager,
        AlarmManager.ELAPSED_REALTIME_WAKEUP,
        triggerAtMillis,
        pendingIntent,
      )

      DebugLog.debug(TAG, "start; intervalSec=%s", intervalMs / 1000)
    } catch (throwable: Throwable) {
      // Any failure leaves no alarm marked pending, so the next schedule call tries again.
      alarmScheduled = false
      DebugLog.debug(TAG, throwable, "alarm_failed; intervalSec=%s", intervalMs / 1000)
    }
  }

  private fun cancelAlarm() {
    // Only a pending alarm is cancelled; a second call does nothing.
    if (alarmScheduled) {
      rtiGracefulSystemMethodHelper.cancelPendingAlarm(alarmManager, pendingIntent)
      alarmScheduled = false
      DebugLog.debug(TAG, "stop")
    }
  }

  private fun buildAlarmAction(): String {
    // For example, FBNS_SCHEDULED_PING_PUBLISH with suffix "a" gives
    // com.facebook.rti.fbns.intent.ACTION_ALARM.FBNS_SCHEDULED_PING_PUBLISH.a; with no suffix the
    // last segment is left off.
    val result = ACTION_ALARM + "." + scheduledAlarmUseCase.name
    if (intentSuffix != null) {
      return result + "." + intentSuffix
    } else {
      return result
    }
  }

  companion object {
    private const val TAG = "FbnsScheduledAlarm"
    private const val ACTION_ALARM = "com.facebook.rti.fbns.intent.ACTION_ALARM"

    // Accessors used by AlarmReceiver.
    @JvmStatic
    fun getIntentAuthenticator(alarm: FbnsScheduledAlarm): SecureContextHelper =
      alarm.intentAuthenticator

    @JvmStatic
    fun getAppContext(alarm: FbnsScheduledAlarm): Context = alarm.appContext

    @JvmStatic
    fun getScheduledTask(alarm: FbnsScheduledAlarm): Runnable = alarm.scheduledTask

    @JvmStatic
    fun getAlarmAction(alarm: FbnsScheduledAlarm): String = alarm.buildAlarmAction()
  }
}
