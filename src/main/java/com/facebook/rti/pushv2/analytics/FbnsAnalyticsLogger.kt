/*
 * Routes push-service telemetry two ways: each public method feeds the counter logger, the event
 * logger, or both. Every event goes through send, which adds the shared static data and a "ts"
 * timestamp. Callers' maps are first copied into a fresh HashMap, so send's additions never touch
 * them.
 */
package com.facebook.rti.pushv2.analytics

import com.facebook.rti.common.analytics.AnalyticsEvent
import com.facebook.rti.common.analytics.EventLogger
import com.facebook.rti.common.gatekeeper.GatekeeperStore
import com.facebook.rti.common.time.Clock
import com.facebook.rti.common.util.AnalyticsStaticData
import com.facebook.rti.push.service.stats.CounterLogger

/**
 * The push service's analytics: events go to the event logger (only while analytics are enabled,
 * and verbose ones only in verbose mode), counters to the counter logger always.
 */
class FbnsAnalyticsLogger(
    private val staticData: AnalyticsStaticData,
    private val eventLogger: EventLogger,
    private val counterLogger: CounterLogger,
    private val containerPackage: String,
    gatekeepers: GatekeeperStore,
    private val clock: Clock,
    private val verbose: Boolean,
) {
  /**
   * Volatile so that a change made by setEnabled on one thread is seen by send on another without
   * locking.
   */
  @Volatile private var enabled = true

  fun setEnabled(enabled: Boolean) {
    this.enabled = enabled
  }

  fun logEvent(
      event: String,
      packageName: String?,
      appId: String? = null,
      message: String? = null,
      data: Map<String, String?>? = null,
      error: String? = null,
  ) {
    counterLogger.logRegistrations(event, packageName)
    val extras = HashMap<String, String?>()
    extras["pn"] = packageName
    appId?.let { extras["ai"] = it }
    message?.let { extras["msg"] = it }
    // data is added after "pn", "ai" and "msg", so a key of the same name in data replaces them.
    // "err" is set afterwards and wins over data.
    data?.let { extras.putAll(it) }
    error?.let { extras["err"] = it }
    send("fbns_$event", extras)
  }

  fun logEventWithFlag(
      event: String,
      flag: Boolean,
      message: String?,
      packageName: String?,
      data: Map<String, String?>,
  ) {
    // Here data is copied first, so "flag", "msg" and "pn" override keys of the same name in it.
    val extras = HashMap<String, String?>(data)
    extras["flag"] = flag.toString()
    message?.let { extras["msg"] = it }
    extras["pn"] = packageName
    send("fbns_$event", extras)
  }

  fun logFailure(event: String, errorType: String) {
    counterLogger.logFailures(event, errorType)
  }

  fun logServiceEvent(
      operation: String,
      started: Boolean,
      reason: String?,
      source: String?,
      data: Map<String, String>? = null,
  ) {
    counterLogger.logServices(operation, reason, source)
    val extras = HashMap<String, String?>()
    extras["op"] = operation
    extras["started"] = started.toString()
    extras["reason"] = reason
    extras["src"] = source
    // data comes last, so it can replace "op", "started", "reason" and "src".
    data?.let { extras.putAll(it) }
    send("fbns_service", extras)
  }

  fun logNotificationEvent(
      event: String,
      elapsedMs: Long,
      notifId: String?,
      packageName: String?,
      data: Map<String, String?>,
      errorMessage: String? = null,
      logEvent: Boolean = true,
  ) {
    counterLogger.logNotifications(event, packageName)
    // With logEvent false only the counter is bumped and no event is built.
    if (!logEvent) {
      return
    }
    val extras = HashMap<String, String?>(data)
    extras["nid"] = notifId
    extras["pn"] = packageName
    extras["elapsed_ms"] = elapsedMs.toString()
    errorMessage?.let { extras["err"] = it }
    send("fbns_notification_$event", extras)
  }

  fun logAuthResult(result: String, authType: String, packageName: String?, action: String?) {
    // Counter only. The counter logger takes its arguments in a different order from this method:
    // package, auth type, result, action.
    counterLogger.logIpcAuth(packageName, authType, result, action)
  }

  fun logElapsedTime(event: String, packageName: String?, elapsedMs: Long) {
    // The counter gets both the bucket label and the raw value; for example, 2,500 ms lands in
    // "lt_10s".
    counterLogger.logLatency(event, packageName, bucket(elapsedMs), elapsedMs)
  }

  fun logPackageValue(event: String, packageName: String?, value: String?) {
    if (verbose) {
      send("fbns_$event", hashMapOf("pn" to packageName, "value" to value))
    }
  }

  fun logCounter(name: String, labels: List<String?>, value: Long) {
    // Labels may hold nulls and are passed as an array in the given order.
    counterLogger.logCounter(name, labels.toTypedArray(), value)
  }

  fun logCounters(names: List<String>) {
    for (name in names) {
      // Each name is counted once and labelled with the container package.
      counterLogger.logCounter(name, arrayOf(containerPackage), 1L)
    }
  }

  private fun send(name: String, extras: MutableMap<String, String?>) {
    if (!enabled) {
      return
    }
    val event = AnalyticsEvent(name, containerPackage)
    staticData.addTo(extras)
    // "ts" is written after the static data, so it replaces any "ts" that the caller or the static
    // data supplied.
    extras["ts"] = clock.now().toString()
    event.extras = extras
    eventLogger.log(event)
  }

  private fun bucket(elapsedMs: Long): String =
      when {
        elapsedMs < 1_000 -> "lt_1s"
        elapsedMs < 10_000 -> "lt_10s"
        elapsedMs < 60_000 -> "lt_1m"
        else -> "ge_1m"
      }
}
