/*
 * Wraps the next interceptor and keeps one shared deadline: response headers can move it, and
 * every request checks it before going on.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl.interceptor

/**
 * Sheds load when the gateway asks for it: a 429 or 503 response carrying a Retry-After header
 * (seconds) makes every new stream group request fail at once, without reaching [next], until
 * that time has passed.
 */
internal class LoadSheddingInterceptor(private val next: Interceptor) : Interceptor {

  /**
   * Zero means no shedding; volatile, because it is written by response handling and read by
   * concurrent requests.
   */
  @Volatile private var shedUntilMs = 0L

  override suspend fun onRequest(request: RequestContext): StreamGroupTransportResult {
    // Example: after Retry-After "30" at time 1,000,000 ms the deadline is 1,030,000 ms; a request
    // at 1,010,000 gets waitMs 20,000 and fails.
    val waitMs = shedUntilMs - System.currentTimeMillis()
    if (waitMs > 0) {
      return StreamGroupTransportResult(
          error = IllegalStateException("Stream group creation shed by gateway, retry in $waitMs ms"))
    }
    return next.onRequest(request)
  }

  override fun onResponseHeaders(
      serviceId: String,
      statusCode: Int,
      responseHeaders: Map<String, List<String>>,
  ) {
    // Other status codes leave the deadline alone; a later 429 or 503 replaces it, even with an
    // earlier time.
    if (statusCode == 429 || statusCode == 503) {
      val retryAfterSeconds =
          responseHeaders.entries
              .firstOrNull { it.key.equals("Retry-After", ignoreCase = true) }
              ?.value
              ?.firstOrNull()
              ?.trim()
              ?.toLongOrNull()
      // Only the first value of the header, trimmed, is used, and only whole seconds count; a
      // missing, non-numeric, zero or negative value, or a date form, leaves the deadline
      // unchanged.
      if (retryAfterSeconds != null && retryAfterSeconds > 0) {
        shedUntilMs = System.currentTimeMillis() + retryAfterSeconds * 1000
      }
    }
    // Headers are always passed on, whether or not they set a deadline.
    next.onResponseHeaders(serviceId, statusCode, responseHeaders)
  }
}
