/*
 * Returns a telemetry point's name as a CharSequence label.
 */
package com.facebook.rti.notifgateway

import com.facebook.distribgw.experimental.kotlin.client.impl.TelemetryPoint

private object StreamEventPointNamer {
    fun getPointName(point: TelemetryPoint): CharSequence = point.name
}
