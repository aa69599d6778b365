package com.facebook.distribgw.experimental.kotlin.client.impl.interceptor

import com.facebook.distribgw.experimental.kotlin.client.AuthCredentials
import com.facebook.distribgw.experimental.kotlin.client.RequestOptions
import com.facebook.distribgw.experimental.kotlin.client.impl.TelemetryEvent

/**
 * Default [RequestContext] implementation. Carries all per-request properties from construction
 * through to transport delegation. Interceptors may create a new instance to enrich headers or
 * apply per-request defaults via `request.copy(...)`.
 *
 * @property serviceId Service identifier to interact with through the GW service.
 * @property auth Authentication credentials used by the auth interceptor.
 * @property headers Application-provided headers merged with headers added by interceptors.
 * @property options Optional per-call options.
 * @property telemetryEvent Telemetry event for this request.
 * @property transportCallbacks Optional callbacks for transport lifecycle events.
 */
data class DefaultStreamGroupRequest(
    override val serviceId: String,
    override val credentials: AuthCredentials,
    override val appHeaders: Map<String, String>,
    override val requestOptions: RequestOptions?,
    override val streamGroupConfig: TelemetryEvent,
    override val callbacks: TransportCallbacks?,
) : RequestContext
