/*
 * Contract for running work after a delay: schedule it, replace a pending schedule, or cancel.
 */
package com.facebook.rti.common.alarm

import java.util.concurrent.TimeUnit

interface AlarmScheduler {
  fun schedule(delay: Long, timeUnit: TimeUnit)

  fun reschedule(delay: Long, timeUnit: TimeUnit)

  fun cancel()
}
