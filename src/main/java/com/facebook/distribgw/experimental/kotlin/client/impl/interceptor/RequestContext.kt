/*
 * Request data handed down the interceptor chain, from which TerminalInterceptor builds the URL,
 * headers and StreamingCall.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl.interceptor

import com.facebook.distribgw.experimental.kotlin.client.AuthCredentials
import com.facebook.distribgw.experimental.kotlin.client.RequestOptions
import com.facebook.distribgw.experimental.kotlin.client.impl.TelemetryEvent

/** Context for a request, passed through the interceptor chain. */
interface RequestContext {
    /**
     * Appended to the base URL as its last path segment.
     */
    val serviceId: String
    val credentials: AuthCredentials
    val appHeaders: Map<String, String>
    /**
     * A non-null overrideUrl here wins over per-service and domain URLs.
     */
    val requestOptions: RequestOptions?
    val streamGroupConfig: TelemetryEvent
    val callbacks: TransportCallbacks?
}
