package com.facebook.distribgw.experimental.kotlin.client.impl.interceptor

/**
 * Blocks all requests after teardown.
 *
 * When the client is torn down, this interceptor rejects any new requests
 * immediately, preventing new stream groups from being created.
 */
internal class TeardownInterceptor(
  private val state: LifecycleInterceptor,
  private val delegate: Interceptor
) : Interceptor {
  override suspend fun onRequest(request: RequestContext): StreamGroupTransportResult {
    // Checked on every request, so only requests made after teardown are rejected; streams already
    // created are not touched by this class.
    if (state.isTornDown()) {
      return StreamGroupTransportResult(
        error = Exception("Stream group creation rejected - client is torn down")
      )
    }

    return delegate.onRequest(request)
  }

  override fun onResponseHeaders(
    serviceId: String,
    statusCode: Int,
    responseHeaders: Map<String, List<String>>
  ) {
    // Response headers still pass through after teardown.
    delegate.onResponseHeaders(serviceId, statusCode, responseHeaders)
  }
}
