/*
 * Wraps an EventChannel priority in a few shared instances that ChannelLoggerFactory reads. Only
 * the channel field affects logging there, and HIGH_PRI marks the logged event as high priority.
 */
package com.facebook.analytics.channel

import com.facebook.analytics.structuredlogger.base.EventChannel
import com.facebook.logging.core.LogSink

class AnalyticsChannel private constructor(
    @JvmField val channel: EventChannel
) {
    /**
     * The no-arg constructor backs DEFAULT, which uses the same NORMAL_PRI channel as NORMAL but
     * is a separate instance.
     */
    private constructor() : this(EventChannel.NORMAL_PRI)

    /**
     * Setters are private and nothing in this class assigns these fields, so they keep their
     * initial values.
     */
    @JvmField
    val delayMs: Long = -1
    var sink: LogSink? = null
        private set
    var isEnabled = false
        private set
    var lastSentMs: Long = -1
        private set

    /**
     * DEFAULT and NORMAL both carry NORMAL_PRI, so loggers created with either one log at normal
     * priority.
     */
    companion object {
        @JvmField
        val DEFAULT = AnalyticsChannel()
        @JvmField
        val HIGH_PRIORITY = AnalyticsChannel(EventChannel.HIGH_PRI)
        @JvmField
        val NORMAL = AnalyticsChannel(EventChannel.NORMAL_PRI)
    }
}
