/*
 * Runs one redelivery pass and then reschedules itself through the scheduler's alarm, so
 * redelivery repeats every redeliveryDelaySeconds.
 */
package com.facebook.rti.pushv2.delivery

import com.facebook.debug.logging.DebugLog
import java.util.concurrent.TimeUnit

/**
 * Runnable task that will redeliver cache notifications, and reschedule itself
 */
internal class RedeliveryTask internal constructor(private val scheduler: RedeliveryScheduler) : Runnable {

    override fun run() {
        DebugLog.debug(RedeliveryScheduler.TAG, "Redelivering pending notifications.")
        // Only RuntimeException is caught, so a failed pass still reaches the reschedule below.
        // Other throwables skip the reschedule.
        try {
            scheduler.notificationProcessor.redeliverAllNotifications()
        } catch (exception: RuntimeException) {
            DebugLog.error(RedeliveryScheduler.TAG, exception, "Error while redelivering pending notifications.")
        }

        scheduler.alarm?.reschedule(scheduler.redeliveryDelaySeconds, TimeUnit.SECONDS)
    }
}
