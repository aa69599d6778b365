/*
 * Collects events in memory and, once fifty have gathered, hands a copy of that batch to a
 * background thread. That thread posts the batch as one JSON object holding the app id, device id,
 * package name and the events. The uploader thread is static, so batches from every instance go
 * out one at a time in the order they filled. Events short of a full batch stay in memory until
 * later events fill it.
 */
package com.facebook.rti.common.analytics.logger

import android.content.Context
import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.analytics.AnalyticsEvent
import com.facebook.rti.common.analytics.EventLogger
import com.facebook.rti.common.analytics.reporting.ErrorListener
import com.facebook.rti.common.util.ValueProvider
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/**
 * Batches the push service's events and posts each full batch, as JSON, to the logging endpoint
 * the provider names at upload time. A failed upload drops its batch.
 */
class OperationalAnalyticsLogger(
    context: Context,
    private val deviceId: String,
    private val appId: String,
    private val endpoint: ValueProvider,
) : ErrorListener, EventLogger {
  private val packageName: String = context.packageName
  private val batch = ArrayList<AnalyticsEvent>()

  override fun log(event: AnalyticsEvent) {
    val full: List<AnalyticsEvent>
    synchronized(batch) {
      batch.add(event)
      // Returning inside the lock leaves the event buffered; for example, the 49th event returns
      // here and the 50th continues.
      if (batch.size < BATCH_SIZE) return
      // Copying and clearing under one lock puts each event in exactly one batch, and keeps the
      // network call outside the lock.
      full = ArrayList(batch)
      batch.clear()
    }
    uploader.execute { upload(full) }
  }

  private fun upload(events: List<AnalyticsEvent>) {
    val data = JSONArray()
    for (event in events) data.put(event.toJson())
    val body =
        JSONObject()
            .put("app_id", appId)
            .put("device_id", deviceId)
            .put("package", packageName)
            .put("data", data)
            .toString()
            .toByteArray()
    try {
      // The endpoint is read per upload, so a changed provider value applies to the next batch. A
      // malformed URL or a non-HTTP connection lands in the catch below like any I/O failure.
      val connection = URL(endpoint.get().toString()).openConnection() as HttpURLConnection
      try {
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body) }
        // Reading responseCode makes the request complete and waits for the server's answer before
        // the connection is closed.
        DebugLog.debug(TAG, "uploaded %d events; response %d", events.size, connection.responseCode)
      } finally {
        connection.disconnect()
      }
    } catch (e: Exception) {
      DebugLog.warn(TAG, e, "analytics upload failed; %d events dropped", events.size)
    }
  }

  companion object {
    private const val TAG = "OperationalAnalyticsLogger"
    private const val BATCH_SIZE = 50
    private val uploader = Executors.newSingleThreadExecutor()
  }
}
