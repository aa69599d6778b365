/*
 * Sends periodic pings through PingPublisher using an FbnsScheduledAlarm that runs a PingTask. The
 * task publishes and then reschedules itself through pingAlarm. That is why pingAlarm,
 * pingPublisher and pingIntervalSeconds are internal: PingTask reads them back from this
 * scheduler. cancelPing stops the chain only through the alarm most recently created.
 */
package com.facebook.rti.pushv2.delivery

import android.content.Context
import android.os.Handler
import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.alarm.FbnsScheduledAlarm
import com.facebook.rti.common.alarm.FbnsScheduledAlarmUseCase
import com.facebook.rti.common.time.ElapsedRealtimeClock
import com.facebook.rti.common.util.GracefulSystemMethodHelper
import com.facebook.rti.common.util.ServiceManager
import java.util.concurrent.TimeUnit

class PingScheduler(
    private val context: Context,
    private val serviceManager: ServiceManager,
    private val elapsedRealtimeClock: ElapsedRealtimeClock,
    private val handler: Handler?,
    private val rtiGracefulSystemMethodHelper: GracefulSystemMethodHelper,
    internal val pingPublisher: PingPublisher,
    internal val pingIntervalSeconds: Int
) {

    /**
     * Null until schedulePing runs. Each schedulePing call replaces it with a new alarm.
     */
    internal var pingAlarm: FbnsScheduledAlarm? = null

    /**
     * Schedules a ping to be sent to the server.
     */
    fun schedulePing() {
        // The task keeps a reference to this scheduler and reads the current pingAlarm each time
        // it runs.
        val pingTask: Runnable = PingTask(this)

        DebugLog.debug(
            TAG,
            "Scheduling ping after '${pingIntervalSeconds} sec'"
        )

        pingAlarm = FbnsScheduledAlarm(
            context,
            serviceManager,
            elapsedRealtimeClock,
            handler,
            rtiGracefulSystemMethodHelper,
            pingTask,
            FbnsScheduledAlarmUseCase.FBNS_SCHEDULED_PING_PUBLISH
        )

        pingAlarm?.schedule(pingIntervalSeconds.toLong(), TimeUnit.SECONDS)
    }

    /**
     * Cancels pending pings.
     */
    fun cancelPing() {
        // Does nothing if no ping was ever scheduled.
        pingAlarm?.cancel()
    }

    companion object {
        internal const val TAG = "FbnsPingScheduler"
    }
}
