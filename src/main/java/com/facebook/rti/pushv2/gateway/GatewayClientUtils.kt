/*
 * Gives stream tasks and listeners one view of a gateway client's shared state and hooks, so they
 * can act on it without knowing its class. FbnsGatewayClientImpl answers each getter from its own
 * fields.
 */
package com.facebook.rti.pushv2.gateway

import com.facebook.gatewayclients.DispatchThread
import com.facebook.rti.notifgateway.NotifGatewayDGWClientConfig
import com.facebook.rti.notifgateway.NotifGatewayStreamManager
import com.facebook.rti.notifgateway.analytics.AnalyticsLogger
import com.facebook.rti.notifgateway.interfaces.StreamConnectionCallback
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

/**
 * What the stream tasks and listeners of a gateway client reach on it: the per-stream states and
 * retry counts, the app's connection listener, the config, the scheduler and the stream manager.
 */
interface GatewayClientUtils : GatewayClient {
  /** A stream's lock; its condition is signalled when the stream becomes ready. */
  class StreamState {
    /**
     * Anyone awaiting or signalling the condition must hold this lock, as Condition requires.
     * FbnsGatewayClientImpl.awaitReady() waits on it with a timeout.
     */
    val lock = ReentrantLock()
    val condition: Condition = lock.newCondition()
  }

  fun getStreamStates(): Map<String, StreamState>

  fun getStreamListener(): StreamConnectionCallback

  fun getRetryCounts(): MutableMap<String, Int>

  fun getConfig(): NotifGatewayDGWClientConfig

  fun getScheduler(): DispatchThread

  fun isReady(streamName: String): Boolean

  fun getStreamClient(): NotifGatewayStreamManager

  fun retryStream(streamName: String)

  fun getEventLogger(): AnalyticsLogger

  fun getGatewayClientTag(): String
}
