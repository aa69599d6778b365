/*
 * Turns one process exit record into a structured analytics event. The logger factory, analytics
 * commons and page size helper are resolved lazily on first use. Each logProcessExit call creates
 * a fresh event and returns if it is not sampled. Otherwise it fills the event with the app
 * manager, installer and services version info, the exit fields, an extras map with process name
 * and importance, and the page size, then logs it.
 */
package com.facebook.oxygen.common.providers

import com.facebook.analytics.structuredlogger.base.LoggerFactory
import com.facebook.analytics.structuredlogger.events.OxygenProcessExitReasonLog
import com.facebook.di.BindingIds
import com.facebook.injectlazy.InjectorProvider
import com.facebook.oxygen.common.params.Params
import com.facebook.preloads.platform.common.analytics.OxpAnalyticsCommons
import com.facebook.preloads.platform.common.pagesize16kb.PageSizeUtils

class ProcessExitReasonLogger {

  private val analyticsCommons: OxpAnalyticsCommons by
      InjectorProvider.resolveLazy(BindingIds.ANALYTICS_COMMONS)
  private val logger: LoggerFactory<*> by
      InjectorProvider.resolveLazy(BindingIds.STRUCTURED_LOGGER)
  private val pageSizeUtils: PageSizeUtils by
      InjectorProvider.resolveLazy(BindingIds.PAGE_SIZE_UTILS)

  internal fun logProcessExit(
      packageName: String,
      reason: Int,
      status: Int,
      timestamp: Long,
      processName: String,
      importance: Int
  ) {
    val structuredLog = OxygenProcessExitReasonLog.Factory.create(logger)
    // Sampling is checked before any analytics info is read or params are built, so an unsampled
    // call does no further work.
    if (!structuredLog.isSampled) {
      return
    }
    val amInfo = analyticsCommons.appManagerInfo
    val settingsInfo = analyticsCommons.servicesInfo
    val installerInfo = analyticsCommons.installerInfo

    // Process name and importance are sent through the extras map, not as separate fields of the
    // event.
    val params =
        Params.builder()
            .putString("process_name", processName)
            .putInt("importance", importance)
            .build()

    // Reason and status are widened to Long, and page size is -1 when its byte count is null. The
    // device id is injected on each call and cast to String, so a non-String binding throws here.
    structuredLog
        .setAmVc(amInfo.versionCode)
        .setAmVn(amInfo.versionName)
        .setInVc(installerInfo.versionCode)
        .setInVn(installerInfo.versionName)
        .setSvVc(settingsInfo.versionCode)
        .setSvVn(settingsInfo.versionName)
        .setDeviceId(InjectorProvider.resolve(BindingIds.DEVICE_ID) as String)
        .setPackageName(packageName)
        .setExitReason(reason.toLong())
        .setExitStatus(status.toLong())
        .setExitTime(timestamp)
        .setExtras(params.values)
        .setPageSize(pageSizeUtils.pageSizeInfo.bytes?.toLong() ?: -1L)
        .log()
  }
}
