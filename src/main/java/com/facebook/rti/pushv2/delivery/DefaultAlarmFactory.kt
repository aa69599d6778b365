/*
 * Builds the production alarm for AlarmFactory by wrapping the given arguments in an
 * FbnsScheduledAlarm. A single shared instance is exposed for use as a default argument.
 */
package com.facebook.rti.pushv2.delivery

import android.content.Context
import android.os.Handler
import com.facebook.rti.common.alarm.AlarmScheduler
import com.facebook.rti.common.alarm.FbnsScheduledAlarm
import com.facebook.rti.common.alarm.FbnsScheduledAlarmUseCase
import com.facebook.rti.common.time.ElapsedRealtimeClock
import com.facebook.rti.common.util.GracefulSystemMethodHelper
import com.facebook.rti.common.util.ServiceManager

internal class DefaultAlarmFactory : AlarmFactory {

  override fun createAlarm(
    ctx: Context,
    svcMgr: ServiceManager,
    clock: ElapsedRealtimeClock,
    handler: Handler?,
    helper: GracefulSystemMethodHelper,
    task: Runnable,
    useCase: FbnsScheduledAlarmUseCase
  ): AlarmScheduler {
    // Passes every argument straight through in the same order. The return type narrows the
    // interface's nullable result, so this factory never returns null.
    return FbnsScheduledAlarm(
      ctx,
      svcMgr,
      clock,
      handler,
      helper,
      task,
      useCase
    )
  }

  companion object {
    /**
     * Shared stateless instance, used as RedeliveryScheduler's default alarmFactory.
     */
    val DEFAULT = DefaultAlarmFactory()
  }
}
