/*
 * Creates stream groups that share one HTTP client, coroutine scope and config, and tracks them so
 * the client can report whether it is connected and can stop them all. Each createStreamGroup call
 * builds new load-shedding, buffering and terminal interceptors and wraps them in the single
 * shared LifecycleInterceptor. The lifecycle interceptor gets callbacks to shut down every group
 * or pause every group's pinger. A domain switch and close() both shut groups down in a coroutine
 * on the scope, so these calls return before the groups are shut down.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl

import com.facebook.distribgw.experimental.kotlin.client.AuthCredentials
import com.facebook.distribgw.experimental.kotlin.client.IDGWClient
import com.facebook.distribgw.experimental.kotlin.client.IStreamGroup
import com.facebook.distribgw.experimental.kotlin.client.RequestOptions
import com.facebook.distribgw.experimental.kotlin.client.StreamGroupListener
import com.facebook.distribgw.experimental.kotlin.client.impl.transport.StreamingCall
import com.facebook.distribgw.experimental.kotlin.client.impl.interceptor.LifecycleInterceptor
import com.facebook.distribgw.experimental.kotlin.client.impl.interceptor.BufferingInterceptor
import com.facebook.distribgw.experimental.kotlin.client.impl.interceptor.LoadSheddingInterceptor
import com.facebook.distribgw.experimental.kotlin.client.impl.interceptor.TerminalInterceptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import okhttp3.OkHttpClient
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext

internal class DGWClient
@Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
constructor(
    private val configManager: ClientConfig = ClientConfig(),
    private val appStateListener: AppStateObserver = AppStateNotifier(),
    private val telemetryLogger: TelemetryObserver = NoOpTelemetryObserver(),
    private val overrideUrls: Map<String, String> = emptyMap(),
    dispatcher: CoroutineContext = newSingleThreadContext("DGW"),
    httpClientBuilder: OkHttpClient.Builder = OkHttpClient.Builder(),
) : IDGWClient {
  // The supervisor's parent is any Job already in the dispatcher context, so cancelling that Job
  // also cancels this scope. A failing child coroutine does not cancel the others.
  private val supervisorJob = SupervisorJob(dispatcher[Job])
  private val scope = CoroutineScope(dispatcher + supervisorJob)
  private val closed = AtomicBoolean(false)
  // The second argument is true only when override URLs were supplied.
  private val httpClient = StreamingCall.buildClient(httpClientBuilder, overrideUrls.isNotEmpty())
  // A copy-on-write list lets isConnected and the shutdown and pause loops iterate while new
  // groups are added. The same list is also handed to each group.
  private val streamGroups = CopyOnWriteArrayList<DGWStreamGroup>()

  // Built once and shared by every group. It receives references to shutdownAllGroups and
  // disconnectAllGroups so it can act on all groups at once.
  private val requestInterceptor =
      LifecycleInterceptor(
          appStateListener,
          configManager,
          scope,
          ::shutdownAllGroups,
          ::disconnectAllGroups,
      )
  override fun createStreamGroup(
      serviceId: String,
      auth: AuthCredentials,
      appHeaders: Map<String, String>,
      callbacks: StreamGroupListener,
      options: RequestOptions?,
      callbackExecutor: Executor,
  ): IStreamGroup {

    // Calls run through lifecycle, then load shedding, then buffering, then terminal. Only the
    // lifecycle interceptor is shared between groups.
    val interceptorChain =
        requestInterceptor.wrap( // ClientState is mandatory and first in execution chain
            LoadSheddingInterceptor(
                BufferingInterceptor(
                    TerminalInterceptor(configManager, overrideUrls, httpClient),
                    appStateListener,
                    configManager,
                ),
            ),
        )
    val streamGroup =
        DGWStreamGroup(
            serviceId,
            auth,
            appHeaders,
            callbacks,
            options,
            interceptorChain,
            configManager,
            telemetryLogger,
            scope,
            callbackExecutor,
            appStateListener,
            streamGroups,
        )
    // A group counts for isConnected and is reached by shutdown only after this add.
    streamGroups.add(streamGroup)
    return streamGroup
  }

  // True if at least one group is CONNECTED or CONNECTED_AND_ACKED. With no groups it is false.
  override fun isConnected(): Boolean =
        streamGroups.any {
          it.state == DGWStreamGroup.State.CONNECTED ||
              it.state == DGWStreamGroup.State.CONNECTED_AND_ACKED
        }

  override fun abortAllPendingStreamsOnDomainSwitch(newDomain: String) {
    // Does nothing after close(). Otherwise every group is shut down later on the scope, with the
    // new domain given in the reason.
    if (closed.get()) return
    scope.launch { shutdownAllGroups("Domain switched to $newDomain") }
  }

  override fun close() {
    // compareAndSet lets only the first caller continue. Every later call returns at once.
    if (!closed.compareAndSet(false, true)) {
      return
    }
    scope.launch {
      shutdownAllGroups("Client closed")
      // Cancelled only after every group has been shut down, so the shutdown finishes before the
      // scope's coroutines, including this one, are cancelled.
      supervisorJob.cancel()
    }
  }

  private fun shutdownAllGroups(reason: String) {
    // Shuts down each group in a snapshot of the list taken at call time.
    streamGroups.toList().forEach { it.shutdown(reason) }
  }

  private fun disconnectAllGroups() {
    // Only pauses pingers. Groups stay in the list and are not shut down.
    for (group in streamGroups) {
      group.pausePinger()
    }
  }
}
