/*
 * Handler for the /fbns_msg_ack stream. It uses the constructor without a StreamDataCallback, so
 * any payload reaching onDataPayload is logged but delivered to no listener.
 */
package com.facebook.rti.notifgateway.streamhandler

import com.facebook.rti.common.time.ElapsedRealtimeClock
import com.facebook.rti.notifgateway.analytics.AnalyticsLogger
import com.facebook.rti.notifgateway.interfaces.StreamConnectionCallback

class AckStreamHandler(
    streamConnectionCallback: StreamConnectionCallback,
    fbnsDgwLogger: AnalyticsLogger,
    clock: ElapsedRealtimeClock,
) : NotifGatewayStreamHandler(streamConnectionCallback, fbnsDgwLogger, clock) {
  override val streamName: String
    get() = "/fbns_msg_ack"
}
