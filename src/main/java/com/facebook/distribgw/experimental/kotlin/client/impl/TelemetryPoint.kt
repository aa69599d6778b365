package com.facebook.distribgw.experimental.kotlin.client.impl

/** A named timestamp checkpoint using nanoTime for accurate latency measurement. */
data class TelemetryPoint(val name: String, val timestampNanos: Long)
