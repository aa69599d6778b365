/*
 * Drives the checker from a self-rescheduling alarm. start replaces any running alarm, the first
 * check runs ackTimeoutMs later, and each check schedules the next one ackTimeoutMs after it
 * finishes. stop cancels the alarm, and start may be called again afterwards.
 */
package com.facebook.rti.pushv2.delivery

import android.content.Context
import android.os.Handler
import com.facebook.rti.common.alarm.FbnsScheduledAlarm
import com.facebook.rti.common.alarm.FbnsScheduledAlarmUseCase
import com.facebook.rti.common.time.ElapsedRealtimeClock
import com.facebook.rti.common.util.GracefulSystemMethodHelper
import com.facebook.rti.common.util.ServiceManager
import java.util.concurrent.TimeUnit

/** Runs the ack timeout check every ackTimeoutMs on a broadcast-timeout alarm. */
class AckTimeoutScheduler(
    private val context: Context,
    private val serviceManager: ServiceManager,
    private val elapsedRealtimeClock: ElapsedRealtimeClock,
    private val handler: Handler?,
    private val rtiGracefulSystemMethodHelper: GracefulSystemMethodHelper,
    private val checker: AckTimeoutChecker,
    private val ackTimeoutMs: Long,
) {
  private var alarm: FbnsScheduledAlarm? = null

  fun start() {
    alarm?.cancel()
    // Declared before the task so that the task can reach the alarm built from it. The task reads
    // the variable only when it runs, and by then the assignment below has happened, because
    // schedule is called after it.
    var scheduled: FbnsScheduledAlarm? = null
    val task = Runnable {
      checker.run()
      scheduled?.reschedule(ackTimeoutMs, TimeUnit.MILLISECONDS)
    }
    scheduled =
        FbnsScheduledAlarm(
            context,
            serviceManager,
            elapsedRealtimeClock,
            handler,
            rtiGracefulSystemMethodHelper,
            task,
            FbnsScheduledAlarmUseCase.FBNS_SCHEDULED_BROADCAST_TIMEOUT)
    alarm = scheduled
    scheduled.schedule(ackTimeoutMs, TimeUnit.MILLISECONDS)
  }

  fun stop() {
    alarm?.cancel()
    alarm = null
  }
}
