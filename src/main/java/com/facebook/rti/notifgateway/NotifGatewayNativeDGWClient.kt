/*
 * Builds the native stream group at construction and then starts its event loop on the executor.
 * The order is fixed: the library loads before the first external call, the native holder exists
 * before the loop task is posted, and posting the loop comes last. createStream registers the
 * handler in the shared map and marks it connecting before the native side is asked to open the
 * stream, so lookups by name and the connecting state already hold when the native call begins.
 */
package com.facebook.rti.notifgateway

import com.facebook.proguard.annotations.DoNotStrip
import com.facebook.rti.notifgateway.analytics.AnalyticsLogger
import com.facebook.rti.notifgateway.streamhandler.NotifGatewayStreamHandler
import com.facebook.rti.notifgateway.tokenbinding.TokenBindingProvider
import com.facebook.simplejni.NativeHolder
import java.util.concurrent.ScheduledExecutorService

/**
 * The gateway client over the native NotifGateway library ("notifgateway-jni"). The library keeps
 * the stream group: it connects to the endpoint override, or else the configured domain, with the
 * credentials of [JwtAuthCredentialProvider]; it tells [StreamGroupHandlerImpl] of stream-group
 * events and each stream's handler of its stream; it posts its work to the executor as
 * [NativeTask]s, and its event loop runs there through [EvLoopRunner]. Publishing and closing go
 * through the stream each handler was given (see [NotifGatewayClientBase]).
 */
@DoNotStrip
internal class NotifGatewayNativeDGWClient(
    executor: ScheduledExecutorService,
    idManager: TokenBindingProvider,
    appStateSyncer: NotifGatewayAppStateSyncer,
    endpointOverride: String,
    config: NotifGatewayDGWClientConfig,
    fbnsDgwLogger: AnalyticsLogger,
) : NotifGatewayClientBase(fbnsDgwLogger) {
  private val mNativeHolder: NativeHolder

  init {
    // Must run before initNativeHolder, because an external call into a library that is not loaded
    // throws UnsatisfiedLinkError.
    NotifGatewayNativeLoader.loadLibrary()
    // An empty endpointOverride falls back to config.primaryDomain, and the device id passed on
    // comes from idManager rather than from config.deviceId.
    mNativeHolder =
        initNativeHolder(
            executor,
            appStateSyncer,
            endpointOverride.ifEmpty { config.primaryDomain },
            config.streamGroupPingPeriodS,
            config.streamGroupPingTimeoutS,
            idManager.getDeviceId(),
            config.familyDeviceId,
            config.userAgent,
            JwtAuthCredentialProvider(config, idManager),
            StreamGroupHandlerImpl(fbnsDgwLogger, idManager))
    // Posted only after mNativeHolder is assigned, so the loop never starts on a client whose
    // native side has not been built.
    executor.execute(EvLoopRunner(this))
  }

  private external fun initNativeHolder(
      executor: ScheduledExecutorService,
      appStateSyncer: NotifGatewayAppStateSyncer,
      host: String,
      pingPeriodS: Int,
      pingTimeoutS: Int,
      deviceId: String,
      familyDeviceId: String,
      userAgent: String,
      credentials: JwtAuthCredentialProvider,
      streamGroupHandler: StreamGroupHandlerImpl,
  ): NativeHolder

  /** Runs the library's event loop; returns when the client is torn down. */
  external fun runEVLoop()

  private external fun createStreamNative(
      streamName: String,
      streamHandler: NotifGatewayStreamHandler,
      headers: Map<String, String>,
  )

  override fun createStream(
      streamName: String,
      streamHandler: NotifGatewayStreamHandler,
      appAssignedHeaders: Map<String, String>
  ) {
    streamHandlerByStream[streamName] = streamHandler
    // Set before the native call so that isStreamConnectedOrConnecting already answers true while
    // the stream is being opened.
    streamHandler.markAsConnecting()
    createStreamNative(streamName, streamHandler, appAssignedHeaders)
  }
}
