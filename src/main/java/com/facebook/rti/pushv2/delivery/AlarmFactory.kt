/*
 * Declares a factory for alarm schedulers, so RedeliveryScheduler can take an alarm source other
 * than its default. createAlarm receives what an alarm needs, plus the task it runs and its use
 * case.
 */
package com.facebook.rti.pushv2.delivery

import android.content.Context
import android.os.Handler
import com.facebook.rti.common.alarm.AlarmScheduler
import com.facebook.rti.common.alarm.FbnsScheduledAlarmUseCase
import com.facebook.rti.common.time.ElapsedRealtimeClock
import com.facebook.rti.common.util.GracefulSystemMethodHelper
import com.facebook.rti.common.util.ServiceManager

interface AlarmFactory {
  /**
   * The result may be null. RedeliveryScheduler calls it through safe calls, so a null alarm means
   * nothing gets scheduled or cancelled.
   */
  fun createAlarm(
    context: Context,
    serviceManager: ServiceManager,
    elapsedRealtimeClock: ElapsedRealtimeClock,
    handler: Handler?,
    rtiGracefulSystemMethodHelper: GracefulSystemMethodHelper,
    alarmTask: Runnable,
    alarmUseCase: FbnsScheduledAlarmUseCase
  ): AlarmScheduler?
}
