/*
 * Handler bound to the /fbns_msg_hp stream name. Passing a StreamDataCallback lets onDataPayload
 * deliver server payloads to it; lifecycle, logging and state all come from
 * NotifGatewayStreamHandler.
 */
package com.facebook.rti.notifgateway.streamhandler

import com.facebook.rti.common.time.ElapsedRealtimeClock
import com.facebook.rti.notifgateway.analytics.AnalyticsLogger
import com.facebook.rti.notifgateway.interfaces.StreamConnectionCallback
import com.facebook.rti.notifgateway.interfaces.StreamDataCallback

class HighPriorityStreamHandler(
    streamConnectionCallback: StreamConnectionCallback,
    streamDataCallback: StreamDataCallback,
    fbnsDgwLogger: AnalyticsLogger,
    clock: ElapsedRealtimeClock,
) : NotifGatewayStreamHandler(streamConnectionCallback, streamDataCallback, fbnsDgwLogger, clock) {
  override val streamName: String
    get() = "/fbns_msg_hp"
}
