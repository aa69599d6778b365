/*
 * Provides the fixed Graph API logging-events URL as a ValueProvider value.
 */
package com.facebook.rti.pushv2.service

import com.facebook.rti.common.util.ValueProvider

internal object LoggingUrlProvider : ValueProvider {
    override fun get(): Any = loggingEventsUrl

    val loggingEventsUrl: String
        get() = "https://graph.facebook.com/logging_client_events"
}
