package com.facebook.oxygen.common.providers

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.core.content.edit
import com.base.app.context.AppContextProvider
import com.facebook.di.BindingIds
import com.facebook.injectlazy.InjectorProvider
import com.facebook.injectlazy.Injectors
import com.facebook.oxygen.common.errorreporting.core.OxpErrorReporter
import com.facebook.oxygen.common.init.ForegroundInitializer
import com.facebook.preloads.platform.support.mobileconfig.OxpMC
import app.flags.SyncFlags
import kotlin.math.max

class ProcessExitReasonReporter : ForegroundInitializer {

  private val logger: ProcessExitReasonLogger by
      Injectors.resolveLazy(BindingIds.PROCESS_EXIT_REASON_LOGGER)
  private val mcContext: OxpMC by Injectors.resolveLazy(BindingIds.OXP_MC)
  private val errorReporter: OxpErrorReporter by
      InjectorProvider.resolveLazy(BindingIds.ERROR_REPORTER)
  private val sharedPrefs: SharedPreferences by
      InjectorProvider.resolveLazy(BindingIds.SHARED_PREFS)

  /**
   * Logs process exits newer than the stored timestamp, oldest first and at most MAX_LOGS per run,
   * then stores the newest logged timestamp.
   */
  override fun initialize() {
    // getHistoricalProcessExitReasons is a new API introduced in Android 11
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
      return
    }

    // With the flag off, the stored timestamp is cleared, so turning it back on starts a fresh
    // first run that logs only the latest exit. runCatching swallows any prefs failure.
    if (!SyncFlags.isSyncEnabled(mcContext)) {
      runCatching { clearLastHandledExitTimestamp() }
      return
    }
    val context = AppContextProvider.getAppContext() as Context
    val activityManager =
        context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return

    val packageName = context.packageName

    // get the latest history of app exit reason, ordered from the most recent to the oldest
    val historicalProcessExitReasons =
        activityManager.getHistoricalProcessExitReasons(packageName, 0, 0)
    // Arguments 0, 0 ask for every pid with no count limit, so an empty list means the system kept
    // no exits at all.
    if (historicalProcessExitReasons.isEmpty()) {
      // In the first launch ever, we save that we've seen an empty list of reasons without logging
      // anything
      // If we see an empty list again in the future, we log it
      if (hasSeenEmptyExitReasons()) {
        errorReporter.report(
            TAG + "_" + ErrorCode.UNEXPECTED_EMPTY_EXIT_REASONS,
            "Empty exit reasons after first run")
      } else {
        saveEmptyExitReasonsSeen(true)
      }
      return
    }

    val lastHandledExitTimestamp = getLastHandledExitTimestamp()
    // The list is newest first, so last() is the oldest retained exit. The check is skipped when
    // no timestamp is stored yet (0).
    if (lastHandledExitTimestamp > 0 &&
        historicalProcessExitReasons.last().timestamp > lastHandledExitTimestamp) {
      // Even the oldest reported exit is newer than the last handled one, so some exits were
      // evicted before being logged
      errorReporter.report(
          TAG + "_" + ErrorCode.MISSED_EVICTED_EXIT_REASONS,
          "Exit reasons were evicted before being logged")
    }

    // Just pick the latest one only if this is the first log ever
    val exitReasonsToProcess =
        if (lastHandledExitTimestamp == 0L) {
          // With no stored timestamp, only the newest exit is logged, so a first run does not log
          // the whole history.
          historicalProcessExitReasons.take(1)
        } else {
          historicalProcessExitReasons
        }
    val filteredExitReasons =
        exitReasonsToProcess.filter { it.timestamp > lastHandledExitTimestamp }
    // Going over the cap is reported but processing continues; an empty list after filtering means
    // nothing new to log.
    if (filteredExitReasons.size > MAX_LOGS) {
      // Too many accumulated exits, only the latest ones are logged
      errorReporter.report(
          TAG + "_" + ErrorCode.TOO_MANY_EXIT_REASONS,
          "More than $MAX_LOGS exit reasons found (${filteredExitReasons.size})," +
              " limiting to latest $MAX_LOGS")
    } else if (filteredExitReasons.isEmpty()) {
      return
    }

    // Because the list is newest first, this keeps the newest exits. For example, with 15 new
    // exits the 10 newest are logged and the 5 oldest are dropped.
    val lastProcessExitReasons = filteredExitReasons.take(MAX_LOGS)

    // Log the oldest exit first
    lastProcessExitReasons.reversed().forEach { item ->
      logger.logProcessExit(
          packageName = packageName,
          reason = item.reason,
          status = item.status,
          timestamp = item.timestamp,
          processName = item.processName,
          importance = item.importance)
    }

    // first() is the newest logged exit; max keeps the stored value from ever moving backwards.
    saveLastHandledExitTimestamp(
        max(lastProcessExitReasons.first().timestamp, lastHandledExitTimestamp))
  }

  /*
   * Get the timestamp of the last handled exit reason
   */
  private fun getLastHandledExitTimestamp() =
      sharedPrefs.getLong(LAST_HANDLED_EXIT_TIMESTAMP_PREF_KEY, 0)

  /*
   * Set the timestamp of the last handled exit reason
   */
  private fun saveLastHandledExitTimestamp(timestamp: Long) {
    sharedPrefs.edit { putLong(LAST_HANDLED_EXIT_TIMESTAMP_PREF_KEY, timestamp) }
  }

  /*
  * Clear the timestamp of the last handled exit reason
  */
  private fun clearLastHandledExitTimestamp() {
    sharedPrefs.edit { remove(LAST_HANDLED_EXIT_TIMESTAMP_PREF_KEY) }
  }

  /*
   * Check if the empty exit reasons have been seen
   */
  private fun hasSeenEmptyExitReasons() =
      sharedPrefs.getBoolean(EMPTY_EXIT_REASONS_SEEN_PREF_KEY, false)

  /*
   * Set the empty exit reasons have been seen
   */
  private fun saveEmptyExitReasonsSeen(value: Boolean) {
    sharedPrefs.edit { putBoolean(EMPTY_EXIT_REASONS_SEEN_PREF_KEY, value) }
  }

  private object ErrorCode {
    const val UNEXPECTED_EMPTY_EXIT_REASONS = "UNEXPECTED_EMPTY_EXIT_REASONS"
    const val MISSED_EVICTED_EXIT_REASONS = "MISSED_EVICTED_EXIT_REASONS"
    const val TOO_MANY_EXIT_REASONS = "TOO_MANY_EXIT_REASONS"
  }

  companion object {
    private const val TAG = "ProcessExitReasonReporter"

    /**
     * Renaming these keys loses the stored state, so the next run is treated as a first run.
     */
    private const val LAST_HANDLED_EXIT_TIMESTAMP_PREF_KEY = "$TAG/last_handled_exit_timestamp"
    private const val EMPTY_EXIT_REASONS_SEEN_PREF_KEY = "$TAG/empty_exit_reasons_seen"

    private const val MAX_LOGS = 10
  }
}
