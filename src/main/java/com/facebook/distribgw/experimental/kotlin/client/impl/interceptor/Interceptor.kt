package com.facebook.distribgw.experimental.kotlin.client.impl.interceptor

/**
 * A single, ordered stage in the request interceptor chain. Interceptors in the same chain MUST be
 * composable and independent of any shared state.
 *
 * Each interceptor wraps the next in a call chain: calling `next.onRequest(request)` forwards the
 * call toward the terminal interceptor. An interceptor MAY:
 * - Pass the request through unchanged.
 * - Mutate the request before delegating to `next` (e.g. auth interceptors add headers).
 * - Pre-empt `next` entirely by throwing or returning an error [StreamGroupTransportResult].
 * - Transform the response after `next` returns (e.g. resilience interceptors retry on failure, a
 *   debug interceptor logs or reshapes the result, a surgical change to facilitate testing or
 *   experimentation can be implemented via composite transport wrappers).
 *
 * The interceptor to the left in the configured chain executes first. For example,
 * `A → B → [TERMINAL]` means:
 * - Request:  A mutates or passes through → B mutates or passes through → Terminal
 * - Response: Terminal → B post-processes → A post-processes
 *
 * **Thread-Safety**
 *
 * [onResponseHeaders] is a post-request callback that fans out synchronously to all subscribers,
 * so error isolation is critical: a throwing subscriber must not prevent others from running, and
 * the calling coroutine must not be cancelled.
 */
interface Interceptor {
  /**
   * Intercepts an outgoing request before it reaches the terminal interceptor. Interceptors MAY
   * return an error [StreamGroupTransportResult] or throw an exception to pre-empt all downstream;
   * downstream interceptors and the terminal handler do not observe the rejected request.
   *
   * @param request The normalized request context to process.
   * @return Stream-group transport or error from the terminal interceptor.
   */
  suspend fun onRequest(request: RequestContext): StreamGroupTransportResult

  /**
   * Observes response headers after a request completes.
   *
   * Interceptors that post-process response headers should pass the call to `next` so that all
   * interceptors in the chain receive the headers.
   *
   * **Important:** This method MUST NOT interfere with downstream listeners when subscribers throw
   * or cancel.
   *
   * @param serviceId Service identifier for the request.
   * @param statusCode HTTP status code of the response.
   * @param responseHeaders Map of response headers (header name to list of header values).
   */
  fun onResponseHeaders(
      serviceId: String,
      statusCode: Int,
      responseHeaders: Map<String, List<String>>,
  )
}
