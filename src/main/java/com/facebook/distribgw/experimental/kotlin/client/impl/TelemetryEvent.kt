/*
 * Collects named timestamp points and key/value annotations. The constructor copies its inputs
 * into concurrent collections, so several threads can add to one event while readers take copies.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Telemetry event that tracks named timestamp points and annotations. */
class TelemetryEvent(
    points: Collection<TelemetryPoint> = emptyList(),
    annotations: Map<String, Any> = emptyMap(),
) {

  private val points: CopyOnWriteArrayList<TelemetryPoint> = CopyOnWriteArrayList(points)
  private val annotations: ConcurrentHashMap<String, Any> = ConcurrentHashMap(annotations)

  /**
   * Returns a copy, so a later addPoint does not change a list already returned.
   */
  fun getPoints(): List<TelemetryPoint> = points.toList()

  /**
   * nanoTime values only mean something as differences between points taken in the same JVM.
   */
  fun addPoint(name: String) {
    points.add(
        TelemetryPoint(
            name = name,
            timestampNanos = System.nanoTime(),
        ))
  }

  /**
   * A later put with the same key replaces the earlier value, whatever its type.
   */
  fun putAnnotation(key: String, value: String) {
    annotations[key] = value
  }

  fun putAnnotation(key: String, value: Int) {
    annotations[key] = value
  }

  fun getAnnotations(): Map<String, Any> = annotations.toMap()
}
