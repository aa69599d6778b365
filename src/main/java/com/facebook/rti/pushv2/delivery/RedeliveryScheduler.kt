/*
 * Drives periodic redelivery of pending notifications. scheduleRedelivery gets an alarm from the
 * injected AlarmFactory and schedules a RedeliveryTask. That task calls
 * notificationProcessor.redeliverAllNotifications and reschedules itself through the alarm field,
 * with the same delay. The factory parameter lets a caller supply another alarm.
 */
package com.facebook.rti.pushv2.delivery

import android.content.Context
import android.os.Handler
import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.alarm.AlarmScheduler
import com.facebook.rti.common.alarm.FbnsScheduledAlarmUseCase
import com.facebook.rti.common.time.ElapsedRealtimeClock
import com.facebook.rti.common.util.GracefulSystemMethodHelper
import com.facebook.rti.common.util.ServiceManager
import java.util.concurrent.TimeUnit

class RedeliveryScheduler(
    private val context: Context,
    private val serviceManager: ServiceManager,
    private val elapsedRealtimeClock: ElapsedRealtimeClock,
    private val handler: Handler?,
    private val rtiGracefulSystemMethodHelper: GracefulSystemMethodHelper,
    internal val notificationProcessor: NotificationProcessor,
    internal val redeliveryDelaySeconds: Long,
    private val alarmFactory: AlarmFactory = DefaultAlarmFactory.DEFAULT
) {

    /**
     * Holds the most recently created alarm. RedeliveryTask reads it to reschedule, and
     * cancelRedelivery reads it to stop.
     */
    internal var alarm: AlarmScheduler? = null

    fun scheduleRedelivery() {
        val alarmTask: Runnable = RedeliveryTask(this)
        DebugLog.debug(
            TAG,
            "Scheduling redelivery of pending notifications after '${redeliveryDelaySeconds} sec'"
        )
        // May yield null through the interface. The safe calls below then skip scheduling, and
        // later cancels do nothing.
        alarm = alarmFactory.createAlarm(
            context,
            serviceManager,
            elapsedRealtimeClock,
            handler,
            rtiGracefulSystemMethodHelper,
            alarmTask,
            FbnsScheduledAlarmUseCase.FBNS_SCHEDULED_REDELIVERY
        )

        // The first run fires after redeliveryDelaySeconds. Later runs are rescheduled by the task
        // with the same delay.
        alarm?.schedule(redeliveryDelaySeconds, TimeUnit.SECONDS)
    }

    fun cancelRedelivery() {
        alarm?.cancel()
    }

    companion object {
        internal const val TAG = "FbnsNotificationRedeliveryScheduler"
    }
}
