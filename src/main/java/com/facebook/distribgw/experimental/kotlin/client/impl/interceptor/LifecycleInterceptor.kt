package com.facebook.distribgw.experimental.kotlin.client.impl.interceptor

import com.facebook.distribgw.experimental.kotlin.client.impl.AppStateEvent
import com.facebook.distribgw.experimental.kotlin.client.impl.AppStateObserver
import com.facebook.distribgw.experimental.kotlin.client.impl.ClientConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Stateful interceptor that manages connection lifecycle based on app state events. On foreground,
 * clears the teardown state so transport calls may be resumed. On a timer after backgrounding, it
 * either tears down the transport (debug mode) or pauses keepalive pings (production).
 *
 * ## Lifecycle
 *
 * ```
 * FOREGROUNDED           → cancels pending teardown, clears pause state, if applicable
 * BACKGROUNDED           → timer[sessionTtlSeconds]: debug → teardown; prod → onPausePings()
 * SUSPENDED              → cancel teardown timer if any, mark torn down immediately
 * CONNECTIVITY_RESTORED  → no-op
 * ```
 *
 * ## Responsibilities
 *
 * - **State management:** listens for `BACKGROUNDED`, `SUSPENDED`, and `FOREGROUNDED` events,
 *   transitioning to a teardown state as applicable.
 * - **Transport teardown:** calls [onTeardown], which closes the active transport.
 * - **Ping pauses:** calls [onPausePings] instead of tearing down when not in debug mode.
 */
class LifecycleInterceptor(
    private val appStateListener: AppStateObserver,
    private val configManager: ClientConfig,
    private val scope: CoroutineScope,
    private val onTeardown: (String) -> Unit,
    private val onPausePings: () -> Unit,
) {
  /**
   * Set to `true` after a teardown event; cleared on [AppStateEvent.BACKGROUNDED] and
   * [AppStateEvent.FOREGROUNDED] events.
   */
  @Volatile private var tornDown = false

  /**
   * Active background-teardown timer job, or `null` when no timer is running. When foregrounded
   * within the TTL, this job is canceled to abort the scheduled teardown of the background session.
   */
  private var teardownJob: Job? = null

  /**
   * Listener registered to [appStateListener]; launches [onAppStateEvent] in [scope] so the
   * calling thread is not blocked.
   */
  private val appStateObserver: (AppStateEvent) -> Unit = { event ->
    scope.launch { onAppStateEvent(event) }
  }

  /**
   * Each event is handled in a coroutine launched in scope, so tornDown may not yet reflect an
   * event when a request arrives right after it.
   */
  init {
    appStateListener.addListener(appStateObserver)
  }

  /** Returns an [Interceptor] that checks pause state before delegating to [next]. */
  fun wrap(next: Interceptor): Interceptor =
      object : Interceptor {
        override suspend fun onRequest(request: RequestContext): StreamGroupTransportResult {
          // Rejection is returned as an error result, not thrown, and next is never called while
          // torn down.
          if (tornDown) {
            return StreamGroupTransportResult(
                transport = null,
                error = IllegalStateException(ErrorMessages.BACKGROUND_SUSPENDED_MESSAGE),
            )
          }
          return next.onRequest(request)
        }

        override fun onResponseHeaders(
            serviceId: String,
            statusCode: Int,
            responseHeaders: Map<String, List<String>>,
        ) {
          next.onResponseHeaders(serviceId, statusCode, responseHeaders)
        }
      }

  /** Removes the listener and cancels any in-flight background teardown timer. */
  fun dispose() {
    appStateListener.removeListener(appStateObserver)
    // Cancelling here ensures no teardown or ping pause fires after disposal.
    teardownJob?.cancel()
    teardownJob = null
  }

  /** Returns the current teardown pause state for diagnostic visibility. */
  fun isTornDown(): Boolean = tornDown

  /** State machine that handles each [AppStateEvent] lifecycle event. */
  private fun onAppStateEvent(event: AppStateEvent) {
    when (event) {
      // SUSPENDED sets tornDown directly and never calls onTeardown.
      AppStateEvent.SUSPENDED -> {
        // If there is an active teardown timer, cancel it.
        teardownJob?.cancel()
        teardownJob = null
        // Mark the session as torn down.
        tornDown = true
      }
      AppStateEvent.BACKGROUNDED -> {
        // Backgrounding clears any torn-down state, including one set by SUSPENDED, before
        // starting a fresh timer.
        tornDown = false
        // A previous timer is cancelled first, so repeated BACKGROUNDED events restart the TTL
        // instead of stacking timers.
        teardownJob?.cancel()
        teardownJob = null
        // Effectively disable the teardown timer if the value is nonpositive.
        val delaySeconds = configManager.sessionTtlSeconds
        // A TTL of zero or less schedules nothing, so neither teardown nor ping pausing happens
        // while in the background.
        if (delaySeconds > 0) {
          teardownJob =
              scope.launch {
                // The TTL is in seconds, so for example 30 becomes a delay of 30,000 ms.
                delay(delaySeconds * 1000)
                // debugMode is read when the timer fires, not when it was scheduled.
                if (configManager.debugMode) {
                  teardown("Background teardown after ${delaySeconds}s")
                } else {
                  onPausePings()
                }
              }
        }
      }
      AppStateEvent.FOREGROUNDED -> {
        teardownJob?.cancel()
        teardownJob = null
        if (tornDown) tornDown = false
      }
      else -> {}
    }
  }

  /** Sets the private teardown state, unless the state was already true. */
  private fun teardown(reason: String) {
    // This guard makes onTeardown run at most once until tornDown is cleared again.
    if (tornDown) return
    tornDown = true
    onTeardown(reason)
  }
}
