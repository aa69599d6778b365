package com.facebook.rti.pushv2.delivery

import com.facebook.debug.logging.DebugLog
import java.util.concurrent.TimeUnit

/**
 * Runnable task that will publish a ping to the server, and reschedule itself after pingIntervalSeconds.
 */
internal class PingTask internal constructor(private val scheduler: PingScheduler) : Runnable {

    override fun run() {
        DebugLog.debug(PingScheduler.TAG, "Publishing fbns ping to server.")
        try {
            val callback = PingCallback()
            // Payload to accompany the ping.
            val payLoad = "FbnsPing".toByteArray()

            // The outcome arrives on PingCallback, which only logs it, so a failed publish does
            // not change the schedule.
            scheduler.pingPublisher.publish(payLoad, callback)
        } catch (exception: RuntimeException) {
            DebugLog.error(PingScheduler.TAG, exception, "Error while publishing ping.")
        }

        // Reschedules whether or not publish threw. With 60 seconds, for example, the next run is
        // 60 s after this one.
        scheduler.pingAlarm?.reschedule(scheduler.pingIntervalSeconds.toLong(), TimeUnit.SECONDS)
    }
}
