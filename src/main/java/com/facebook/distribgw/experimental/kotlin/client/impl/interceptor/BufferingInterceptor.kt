package com.facebook.distribgw.experimental.kotlin.client.impl.interceptor

import com.facebook.distribgw.experimental.kotlin.client.impl.AppStateEvent
import com.facebook.distribgw.experimental.kotlin.client.impl.AppStateObserver
import com.facebook.distribgw.experimental.kotlin.client.impl.ClientConfig
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Interceptor that buffers outgoing requests when the network is unavailable and retries them with
 * exponential backoff.
 *
 * Each transmission attempt is bounded by [ClientConfig.pingTimeoutMs]. Up to [MAX_RETRY_ATTEMPTS]
 * transmission attempts are made; between attempts the interceptor waits with exponential
 * backoff (capped at 30 s), unless a foreground or connectivity-restored event arrives during the
 * wait, in which case it retries immediately.
 *
 * Any exception thrown by the transport (including [CancellationException]) counts against the
 * attempt budget, so a cancelled session is retried a bounded number of times before the final
 * error is returned to the caller.
 *
 * [BufferingInterceptor.onResponseHeaders] delegates directly to [next].
 *
 * @param next The next interceptor in the chain to delegate transmission to.
 * @param appStateListener Source for app lifecycle and connectivity events.
 * @param configManager Source of tunable parameters re-read on every retry iteration.
 */
class BufferingInterceptor(
    private val next: Interceptor,
    appStateListener: AppStateObserver,
    private val configManager: ClientConfig,
) : Interceptor {

  companion object {
    /** Maximum number of transmission attempts before returning the last error to the caller. */
    const val MAX_RETRY_ATTEMPTS = 10

    /** Initial backoff delay (1 s) before the second attempt. */
    const val INITIAL_RETRY_DELAY_MS = 1_000L

    /** Backoff ceiling (30 s). The delay grows by doubling up to this value. */
    const val MAX_RETRY_DELAY_MS = 30_000L
  }

  /**
   * Non-null while the retry loop waits between attempts. Completed by the app state listener to
   * cut the wait short.
   */
  @Volatile private var signal: CompletableDeferred<Unit>? = null

  init {
    appStateListener.addListener { event -> onAppStateEvent(event) }
  }

  /**
   * Completes [signal] for events that indicate network or session quality restoration so the retry
   * loop stops sleeping and immediately begins the next attempt. Other events are ignored.
   */
  private fun onAppStateEvent(event: AppStateEvent) {
    when (event) {
      AppStateEvent.FOREGROUNDED,
      AppStateEvent.CONNECTIVITY_RESTORED -> signal?.complete(Unit)
      else -> {}
    }
  }

  override suspend fun onRequest(request: RequestContext): StreamGroupTransportResult {
    var delayMs = INITIAL_RETRY_DELAY_MS
    var lastError: Exception? = null
    for (attempt in 0 until MAX_RETRY_ATTEMPTS) {
      try {
        // The timeout is re-read from configuration on every attempt. When it expires, withTimeout
        // throws TimeoutCancellationException, which the catch below records, so a timed-out
        // attempt counts as a failed one.
        val result = withTimeout(configManager.pingTimeoutMs) { next.onRequest(request) }
        // A result without a transport counts as a failure. Its error replaces lastError only when
        // non-null, so an earlier exception is otherwise kept.
        if (result.transport != null) return result
        result.error?.let { lastError = it }
      } catch (e: Exception) {
        lastError = e
      }
      // No wait follows the final attempt, so at most nine waits happen.
      if (attempt < MAX_RETRY_ATTEMPTS - 1) {
        // The deferred is published before awaiting so a listener event during the wait can
        // complete it. Events arriving while no wait is in progress have no effect.
        val signal = CompletableDeferred<Unit>().also { this.signal = it }
        // withTimeoutOrNull returns null on expiry instead of throwing, so either the delay or the
        // signal ends the wait normally.
        withTimeoutOrNull(delayMs) { signal.await() }
        this.signal = null
        // The waits between attempts are 1, 2, 4, 8, 16, 30, 30, 30 and 30 seconds, because 32 s
        // is capped to 30 s.
        delayMs = minOf(delayMs * 2, MAX_RETRY_DELAY_MS)
      }
    }
    // The fallback message is used only when every attempt returned a null transport with a null
    // error.
    return StreamGroupTransportResult(
        error = lastError ?: Exception("Failed after ${MAX_RETRY_ATTEMPTS} retry attempts"),
    )
  }

  /** Delegates to [next] to allow the registered interceptors to react to response headers. */
  override fun onResponseHeaders(
      serviceId: String,
      statusCode: Int,
      responseHeaders: Map<String, List<String>>,
  ) {
    next.onResponseHeaders(serviceId, statusCode, responseHeaders)
  }
}
