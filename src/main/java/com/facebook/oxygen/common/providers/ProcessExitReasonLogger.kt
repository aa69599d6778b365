package com.facebook.oxygen.common.providers

import com.facebook.analytics.structuredlogger.base.Logger
import com.facebook.analytics.structuredlogger.events.OxygenProcessExitReasonLog
import com.facebook.di.BindingIds
import com.facebook.injectlazy.InjectorProvider
import com.facebook.oxygen.common.params.Params
import com.facebook.preloads.platform.common.analytics.OxpAnalyticsCommons
import com.facebook.preloads.platform.common.pagesize16kb.PageSizeUtils

/**
 * Builds and sends one structured event per process exit, tagged with the versions of the related
 * packages.
 */
class ProcessExitReasonLogger {

  private val analyticsCommons: OxpAnalyticsCommons by
      InjectorProvider.resolveLazy(BindingIds.ANALYTICS_COMMONS)
  private val logger: Logger<*> by InjectorProvider.resolveLazy(BindingIds.LOGGER)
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
    // Unsampled events return before the analytics info and params are gathered, so that work is
    // skipped.
    if (!structuredLog.isSampled) {
      return
    }
    val amInfo = analyticsCommons.appManagerInfo
    val settingsInfo = analyticsCommons.servicesInfo
    val installerInfo = analyticsCommons.installerInfo

    val params =
        Params.builder()
            .putString("process_name", processName)
            .putInt("importance", importance)
            .build()

    // Reason and status are widened to Long, and page size is -1 when its byte count is null. The
    // build id is injected on each call and cast to String, so a non-String binding throws here.
    structuredLog
        .setAmVc(amInfo.versionCode)
        .setAmVersionName(amInfo.versionName)
        .setInstallerVc(installerInfo.versionCode)
        .setInstallerVersionName(installerInfo.versionName)
        .setServicesVc(settingsInfo.versionCode)
        .setServicesVersionName(settingsInfo.versionName)
        .setBuildId(InjectorProvider.resolve(BindingIds.BUILD_ID) as String)
        .setProcessPackageName(packageName)
        .setReason(reason.toLong())
        .setStatus(status.toLong())
        .setTimestamp(timestamp)
        .setExtras(params.values)
        .setPageSize(pageSizeUtils.pageSizeInfo.bytes?.toLong() ?: -1L)
        .log()
  }
}
