package com.facebook.oxygen.common.debug.logcat

import com.facebook.debug.logging.BaseLogger
import com.facebook.di.BindingIds
import com.facebook.injectlazy.InjectorProvider
import com.facebook.injectlazy.Injectors
import com.facebook.oxygen.common.debug.logcat.LogcatRecorder
import com.facebook.preloads.platform.support.mobileconfig.OxpMC
import app.flags.RetryFlags

/**
 * Logger that records messages at or above the configured minimum level in the [LogcatRecorder]
 * and prints the messages that the base logger allows.
 */
internal class LogcatDebugLogger internal constructor() : BaseLogger() {

  private val logcatRecorder: LogcatRecorder by
      InjectorProvider.resolveLazy(BindingIds.LOGCAT_RECORDER)
  private val mcContext: OxpMC by Injectors.resolveLazy(BindingIds.OXP_MC)

  private val minLevel: Int = RetryFlags.getRetryBackoffMs(mcContext).toInt()

  /**
   * Runs at construction, so the recorder's injection and both flag reads happen when the logger
   * is created, not on the first log call.
   */
  init {
    logcatRecorder.setMaxSize(RetryFlags.getRetryTimeoutMs(mcContext).toInt())
    logcatRecorder.enable()
  }

  override fun printLog(
      level: Int,
      tag: String,
      msg: String,
      e: Throwable?,
      isStructureNeeded: Boolean
  ) {
    // Recording uses its own minimum level, independent of the base logger's check below, so a
    // message may be recorded without being printed, or printed without being recorded.
    if (isAtLeastMinLevel(level)) {
      logcatRecorder.append(level, tag, msg)
    }

    // Printing still follows the base logger's level check.
    if (super.isLoggable(level)) {
      println(level, tag, msg, e, isStructureNeeded)
    }
  }

  private fun isAtLeastMinLevel(level: Int): Boolean {
    // Levels compare as plain integers; a level equal to minLevel is recorded.
    return minLevel <= level
  }

  // Always return true, so that every message reaches printLog, where the filtering for the
  // recorder and for printing is done.
  override fun isLoggable(level: Int): Boolean {
    return true
  }
}
