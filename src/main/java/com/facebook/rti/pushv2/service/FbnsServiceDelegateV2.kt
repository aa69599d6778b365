/*
 * Runs a push service delegate: creation starts two dispatch threads and builds a graph of
 * registration, analytics, delivery, ack and scheduling objects, all held in the companion object
 * and shared by every instance. A start intent must pass a secure-auth availability check, a
 * sender check and a prestart check. Then handleIntent maps its action to a start, stop, register,
 * retry or unregister step. The first successful start creates and connects one gateway client,
 * registers receivers and starts the schedulers; stopping undoes these steps and clears
 * serviceStarted. Because the state is shared, each new bootstrap first destroys the previous
 * active instance, and callers needing the client block on a lock condition until
 * connectGatewayClient signals it.
 */
package com.facebook.rti.pushv2.service

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import com.facebook.debug.logging.DebugLog
import com.facebook.distribgw.client.networkmonitor.DgwNetworkMonitor as NetworkMonitor
import com.facebook.push.fbns.ipc.FbnsAidlService
import com.facebook.gatewayclients.DispatchClient
import com.facebook.gatewayclients.DispatchClientImpl
import com.facebook.gatewayclients.DispatchThread
import com.facebook.realtime.common.appstate.syncerinterface.IAppStateSyncer
import com.facebook.rti.common.analytics.logger.DefaultAnalyticsLogger
import com.facebook.rti.common.analytics.logger.OperationalAnalyticsLogger
import com.facebook.rti.common.config.FbnsConfig
import com.facebook.rti.common.fbnssecureintent.IntentAuthChecker
import com.facebook.rti.common.fbnssecureintent.SecureIntentFactory as SecureBroadcastFactory
import com.facebook.rti.common.fbnssecureintent.SecureContextHelper as SecurityContextHelper
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentConfig as SecureIntentFlags
import com.facebook.rti.common.gatekeeper.GatekeeperStore as Gatekeepers
import com.facebook.rti.common.gateway.GatewayTypeManager
import com.facebook.rti.common.preferences.interfaces.RtiPreferences
import com.facebook.rti.common.preferences.interfaces.RtiPreferencesKeys
import com.facebook.oxygen.common.restrictedmode.RestrictedModeState
import com.facebook.rti.common.time.ElapsedRealtimeClock
import com.facebook.rti.common.time.MonotonicClock
import com.facebook.rti.common.time.RealtimeSinceBootClock
import com.facebook.rti.common.time.WallClock
import com.facebook.rti.common.util.AnalyticsStaticData
import com.facebook.rti.common.util.AppBuildInfo
import com.facebook.rti.common.util.ConnectivityUtil
import com.facebook.rti.common.util.ErrorInterceptor
import com.facebook.rti.common.util.RtiErrorReporter
import com.facebook.rti.common.util.SharedTaskExecutor
import com.facebook.rti.mqtt.common.analytics.ConnectTriggerReason
import com.facebook.rti.mqtt.common.apps.CompatibleAppChecker
import com.facebook.rti.mqtt.manager.StorageConfig
import com.facebook.rti.notifgateway.NotifGatewayKotlinClientFactory as DefaultNotifGatewayClientFactory
import com.facebook.rti.notifgateway.NotifGatewayClientFactory
import com.facebook.rti.notifgateway.NotifGatewayDGWClientConfig
import com.facebook.rti.notifgateway.analytics.AnalyticsLogger
import com.facebook.rti.notifgateway.tokenbinding.TokenBindingProvider as NotifGatewayIdManager
import com.facebook.rti.push.client.PreferencesKeys
import com.facebook.rti.push.service.AnalyticsPreferencesGate
import com.facebook.rti.push.service.FbnsAidlStub
import com.facebook.rti.push.service.PreferencesRequestHandler
import com.facebook.rti.push.service.RegistrarRetry
import com.facebook.rti.push.service.RegistrationState
import com.facebook.rti.push.service.stats.CounterLogger
import com.facebook.rti.pushv2.analytics.FbnsAnalyticsLogger
import com.facebook.rti.pushv2.common.FbnsBroadcastSender
import com.facebook.rti.pushv2.common.FbnsPrestartStatus
import com.facebook.rti.pushv2.common.PackageListRequestHandler
import com.facebook.rti.pushv2.config.FbnsBootstrapConfig
import com.facebook.rti.pushv2.config.FbnsNetworkConfig
import com.facebook.rti.pushv2.delivery.AckReceiveHelper
import com.facebook.rti.pushv2.delivery.AckTimeoutChecker
import com.facebook.rti.pushv2.delivery.AckTimeoutScheduler
import com.facebook.rti.pushv2.delivery.NotificationDeliveryStores as DeliveryStoreRegistry
import com.facebook.rti.pushv2.delivery.DozeModeReceiveHelper
import com.facebook.rti.pushv2.delivery.PingScheduler as FbnsPingScheduler
import com.facebook.rti.pushv2.delivery.FbnsNotificationAckPublisher as GatewayAcker
import com.facebook.rti.pushv2.delivery.FbnsNotificationDeliverer as NotificationDeliverer
import com.facebook.rti.pushv2.delivery.NotificationProcessor
import com.facebook.rti.pushv2.delivery.DeviceIdleTempAllowlistHelper as PendingIntentFactory
import com.facebook.rti.pushv2.delivery.RedeliveryScheduler
import com.facebook.rti.pushv2.delivery.ScreenStateReceiver
import com.facebook.rti.pushv2.delivery.DeliveryStoreRegistry as StorageConfigLookup
import com.facebook.rti.pushv2.gateway.GatewayClient as FbnsGatewayClient
import com.facebook.rti.pushv2.gateway.FbnsGatewayClientImpl
import com.facebook.rti.pushv2.token.FbnsTokenRegistrationRequestProcessor
import com.facebook.rti.pushv2.token.RegisteredAppChecker
import com.facebook.rti.pushv2.token.RegisterRequestEncoder
import com.facebook.rti.pushv2.token.TokenRegistrationResponseHandler as TokenRegResponseHandler
import com.facebook.service.delegate.DelegatingService
import com.facebook.service.delegate.ServiceDelegate
import java.io.FileDescriptor
import java.io.PrintWriter
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.HashMap
import java.util.Random
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

/**
 * Subclasses must supply getNetworkConfig and getBootstrapConfig; every other behaviour is tuned
 * through the open getters below, most of which default to off.
 */
abstract class FbnsServiceDelegateV2(parent: DelegatingService) : ServiceDelegate(parent) {

  /**
   * Held per instance, unlike the companion state, and handed to the DispatchClientImpl built in
   * connectGatewayClient.
   */
  private val gatewayListener: NetworkStateListener = NetworkStateListener(this)

  override fun onCreate() {
    DebugLog.info("FbnsServiceDelegateV2", "service/onCreate;")
    super.onCreate()
    // Both threads start before bootstrapService, because bootstrapService passes
    // retryHandlerThread's handler to each scheduler it builds.
    fbnsDispatchThread.start()
    retryHandlerThread.start()

    // Bootstrapping must come first: fbnsAnalyticsLogger is lateinit and is only assigned inside
    // initAnalytics, so logging earlier on a first creation would throw.
    bootstrapService(getBootstrapConfig())
    fbnsAnalyticsLogger.logCounters(listOf("create"))
  }

  override fun onDestroy() {
    // Teardown runs before the platform's onDestroy so that receivers, schedulers and the gateway
    // client are released while the service is still alive.
    handleDestroy()
    super.onDestroy()
  }

  /**
   * startId is the third onStartCommand argument when a start check fails, and null for an
   * explicit stop action, which then always uses the plain stopSelf().
   */
  private fun stopService(reason: String, startId: Int? = null) {
    DebugLog.debug("FbnsServiceDelegateV2", "service/stopService; reason: %s, startId: %s", reason, startId)
    fbnsAnalyticsLogger.logServiceEvent("stop", serviceStarted.get(), reason, null)

    // handleDestroy only tears down when serviceStarted is set, so stopping a service that never
    // started only disables receivers and stops itself.
    handleDestroy()
    setReceiversEnabled(false)
    // On Android, stopSelf with an id stops the service only if that id is the most recent start;
    // subclasses opt into this through shouldStopWithStartId.
    if (startId != null && shouldStopWithStartId()) {
      stopSelf(startId)
    } else {
      stopSelf()
    }
  }

  /**
   * Tears the service down if it was started and releases the active instance.
   */
  private fun handleDestroy() {
    // The flag is read here; handleServiceStopped clears it, so a second destroy call does no
    // teardown.
    val started = serviceStarted
    DebugLog.debug("FbnsServiceDelegateV2", "service/onDestroy; started=%s", started)
    if (started.get()) {
      handleServiceStopped()
    }
    // The reference is cleared only when it still points to this instance, so destroying an old
    // instance after bootstrapService moved activeService to a new one leaves the new one
    // registered.
    if (activeService === this) {
      activeService = null
    }
  }

  /** Called when the service is actually stopped. */
  private fun handleServiceStopped() {
    DebugLog.info("FbnsServiceDelegateV2", "service/FBNS_STOPPED")
    // Teardown mirrors handleServiceStart: schedulers first, then receivers, network monitoring
    // and the dispatch client, and finally the gateway client.
    redeliveryScheduler.cancelRedelivery()
    if (isAckTimeoutEnabled()) {
      ackTimeoutScheduler.stop()
    }
    // fbnsPingScheduler is only assigned when the interval is positive, so every use must sit
    // behind this same check or the lateinit read would throw.
    if (getPingIntervalSeconds() > 0) {
      fbnsPingScheduler.cancelPing()
    }
    ackReceiveHelper.unregister()
    dozeModeReceiveHelper.unregister()
    fbnsScreenStateReceiveHelper.unregister()
    stopNetworkMonitoring()
    // The next start makes a new dispatch client, so this one stops watching the network.
    dispatchClient?.stop()

    // The client is disconnected before serviceStarted is cleared, so a concurrent start cannot
    // see the flag false while this client is still the current one.
    disconnectGatewayClient(gatewayClient)
    serviceStarted.set(false)
    // Tells other packages through the secure intent factory that the service has stopped,
    // mirroring the started broadcast in handleServiceStart.
    SecureBroadcastFactory().create(
            securityContextHelper, Intent("com.facebook.rti.intent.ACTION_FBNS_STOPPED")).getCrossPackageOperation(null)
    // Logged after the flag is cleared, so this event always reports started as false.
    fbnsAnalyticsLogger.logServiceEvent("stop", serviceStarted.get(), "service_destroy", null)
  }

  /**
   * The field is only nulled if it still holds the given client; if a newer client has replaced
   * it, the newer one stays and only the old one is disconnected. Disconnecting happens outside
   * the monitor so a slow disconnect cannot block client creation.
   */
  private fun disconnectGatewayClient(client: FbnsGatewayClient?) {
    synchronized(this) {
      if (client == gatewayClient) {
        gatewayClient = null
      } else {
        DebugLog.debug("FbnsServiceDelegateV2",
                "Disconnecting old client after a new one already created")
      }
    }
    client?.disconnect()
  }

  private fun stopNetworkMonitoring() {
    // Network monitoring is shut down on the gateway dispatch thread; post returns false when that
    // thread has no handler, and then only a warning is logged.
    if (!fbnsDispatchThread.post(NetworkUnavailableRunnable)) {
      DebugLog.warn("FbnsServiceDelegateV2",
              "Unable to stop network monitoring. No handler available")
    }
  }

  /**
   * Always returns START_STICKY, so the system may restart the service with a null intent. Such an
   * intent passes isIntentSenderValid, which returns true for null, and handleIntent then ignores
   * it.
   */
  override fun onStartCommand(intent: Intent?, startFlag: Int, maxStopTime: Int): Int {
    super.onStartCommand(intent, startFlag, maxStopTime)

    when {
      // Checked before sender validation: without an available secure-auth manager nothing can be
      // verified, so the service stops and reports the manager's init error.
      !notifGatewayIdManager.isAvailable -> stopService("Secure_Auth_Not_Initialized; error: ${notifGatewayIdManager.initException?.message}", maxStopTime)
      isIntentSenderValid(intent) -> {
        val prestartStatus = getPrestartStatus(intent)

        if (prestartStatus == FbnsPrestartStatus.START_ALLOWED) {
          handleIntent(intent)
        } else {
          // The status name becomes the stop reason; REGISTERED_APP_NOT_FOUND, for example, is
          // logged as "registered_app_not_found".
          stopService(prestartStatus.name.lowercase(), maxStopTime)
        }
      }
      else -> DebugLog.debug("FbnsServiceDelegateV2", "onStartCommand: not a valid sender")
    }
    return Service.START_STICKY
  }

  /**
   * removeInvalidRegistrations is evaluated first and so runs for every start, pruning
   * registrations even when the action alone would allow the start. A null intent yields a null
   * action, so only the registration check can allow it.
   */
  protected open fun getPrestartStatus(intent: Intent?): FbnsPrestartStatus {
    val checker = registeredAppChecker
    val compatibleApps = checker.getInstalledPackageInfos()
    DebugLog.debug("FbnsServiceDelegateV2", "service/onStart/compatibleApps $compatibleApps")
    if (registeredAppChecker.removeInvalidRegistrations(compatibleApps) || isRegisterAction(
                    if (intent == null) null else intent.action)) {
      return FbnsPrestartStatus.START_ALLOWED
    }
    return FbnsPrestartStatus.REGISTERED_APP_NOT_FOUND
  }

  /**
   * Should we allow the service to start for the given intent?
   */
  protected fun isRegisterAction(action: String?): Boolean {
    // Both the first registration and its retry may start the service with no valid registration
    // yet; a null action matches neither.
    return ("com.facebook.rti.fbns.intent.REGISTER" == action
            || "com.facebook.rti.fbns.intent.REGISTER_RETRY" == action)
  }

  private fun handleIntent(intent: Intent?) {
    if (intent == null) {
      DebugLog.debug("FbnsServiceDelegateV2", "onStartCommand; intent is null. Ignoring.")
      return
    }
    val action = intent.action

    DebugLog.debug("FbnsServiceDelegateV2", "onStartCommand; handling action: %s", action)

    // Applied before the action switch and for any action, but only when the sender package can be
    // resolved; otherwise the extra is silently dropped.
    if (intent.hasExtra("RELIABLE_DELIVERY_ENABLED")) {
      val reliableDeliveryEnabled =
              intent.getBooleanExtra("RELIABLE_DELIVERY_ENABLED", false)
      val packageName = securityContextHelper.getSenderPackage(intent)
      if (packageName != null) {
        fbnsBroadcastSender.setReliableDeliveryEnabled(packageName, reliableDeliveryEnabled)
        DebugLog.debug(
                "FbnsServiceDelegateV2",
                "Set reliable delivery for package %s: %b",
                packageName,
                reliableDeliveryEnabled)
      }
    }

    @Suppress("DEPRECATION")
    when (action) {
      "Orca.START" -> {
        handleServiceStart(ConnectTriggerReason.SERVICE_START, action)
        processPendingRegistrations()
      }
      "Orca.STOP" -> stopService("service_stop")
      "com.facebook.rti.fbns.intent.REGISTER" -> {
        // The service is started first so the gateway client exists before the register request is
        // processed.
        handleServiceStart(ConnectTriggerReason.FBNS_REGISTER, action)
        tokenRegReqProcessor.onRegisterIntent(intent)
        // Only a register action enables the system broadcast receiver; stopService disables it
        // again.
        setReceiversEnabled(true)
        processPendingRegistrations()
      }
      "com.facebook.rti.fbns.intent.REGISTER_RETRY" -> {
        handleServiceStart(ConnectTriggerReason.FBNS_REGISTER_RETRY, action)
        // Unlike a register action, a retry neither toggles receivers nor processes pending
        // registrations.
        tokenRegReqProcessor.onRetryIntent(intent)
      }
      "com.facebook.rti.fbns.intent.UNREGISTER" -> {
        handleServiceStart(ConnectTriggerReason.FBNS_UNREGISTER, action)
        tokenRegReqProcessor.unregister(intent)
      }
      else -> DebugLog.error("FbnsServiceDelegateV2", "onStartCommand; unrecognized action: ",
              action)
    }
  }

  /**
   * getAndSet lets exactly one caller run the setup while the flag is false; later calls only log.
   * The order matters: the client must exist before receivers register, since the doze helper
   * takes the client.
   */
  protected open fun handleServiceStart(triggerReason: ConnectTriggerReason, source: String?) {
    DebugLog.debug(
            "FbnsServiceDelegateV2", "service start intent; reason: %s", triggerReason.toString())

    val started = serviceStarted
    if (!started.getAndSet(true)) {
      val config = getNetworkConfig()
      val isGatewayClientCreated = createGatewayClientIfNeeded(config)
      if (!isGatewayClientCreated) {
        // The flag is reset before stopService, so the handleDestroy it calls skips teardown of
        // receivers and schedulers that were never started, and a later start can try again.
        started.set(false)
        stopService("gateway_not_connected")
        return
      }

      registerReceiveHelpers(config)

      if (isAckTimeoutEnabled()) {
        ackTimeoutScheduler.start()
      }
      if (isRedeliveryEnabled()) {
        redeliveryScheduler.scheduleRedelivery()
      }
      // Same guard as in teardown: the ping scheduler only exists when the interval is positive.
      if (getPingIntervalSeconds() > 0) {
        fbnsPingScheduler.schedulePing()
      }
      SecureBroadcastFactory().create(
              securityContextHelper, Intent("com.facebook.rti.intent.ACTION_FBNS_STARTED")).getCrossPackageOperation(null)
      fbnsAnalyticsLogger.logServiceEvent("start", started.get(), triggerReason.toString(), source)

      // The status is only passed to reportMethodStatus, which does nothing unless a subclass
      // overrides it.
      val connectivityStatus = ConnectivityUtil.getConnectivityStatus(getHostService() as Context?)
      reportMethodStatus("connectivityStatus", connectivityStatus)
    } else {
      DebugLog.debug("FbnsServiceDelegateV2", "service already started")
    }
  }

  /** Starts the service for a scheduled retry, as a start intent with this action would. */
  internal fun startService(triggerReason: ConnectTriggerReason, source: String?) =
          handleServiceStart(triggerReason, source)

  /**
   * The ack helper is bound to the gateway dispatch thread's handler. The doze helper receives the
   * current gateway client, so this must run after createGatewayClientIfNeeded succeeds.
   */
  protected open fun registerReceiveHelpers(networkConfig: FbnsNetworkConfig) {
    ackReceiveHelper.register(fbnsDispatchThread.getHandler())
    dozeModeReceiveHelper.register(gatewayClient)

    // The screen state receiver is registered only when this gatekeeper passes.
    if (getGatekeepers().getGatekeeper("fbns_send_screen_on_signal")) {
      fbnsScreenStateReceiveHelper.register()
    }
  }

  /**
   * Every authorised caller receives the same shared binder; an unauthorised one receives null, so
   * no IPC is possible. The bind event is logged before authentication and again with extras when
   * authentication fails.
   */
  override fun onBind(intent: Intent?): IBinder? {
    DebugLog.info("FbnsServiceDelegateV2", "onBind with intent: %s", intent.toString())
    val analytics = fbnsAnalyticsLogger

    analytics.logServiceEvent(
            "bind",
            serviceStarted.get(),
            if (intent == null) null else intent.action,
            if (intent == null) null else intent.getStringExtra("caller"))

    val authResponse = IntentAuthChecker(securityContextHelper, intent,
            "fbns_aidl_auth_domain")
    // Null when there is no intent; the failure extras then record the caller as "empty".
    val senderPackage: String? = if (intent == null) null else securityContextHelper.getSenderPackage(intent)

    if (!authResponse.isValid()) {
      DebugLog.error("FbnsServiceDelegateV2", "onBind invalid signature: %s",
              intent.toString())
      // Failure extras: cntr is this host package, clr is the caller package and ver is the
      // caller's package version.
      val extrasMap = HashMap<String, String>()
      extrasMap["cntr"] = getContext().getPackageName()
      extrasMap["clr"] = senderPackage ?: "empty"
      extrasMap["ver"] = securityContextHelper
              .getPackageVersion(senderPackage).toString()

      val fbnsAnalyticsLogger = fbnsAnalyticsLogger
      fbnsAnalyticsLogger.logAuthResult(
              "unauthorized",
              "secure",
              senderPackage,
              if (intent == null) null else intent.action
      )

      // Qualified through the class, but this is the same companion logger as the local alias
      // above.
      FbnsServiceDelegateV2.fbnsAnalyticsLogger.logServiceEvent(
              "bind",
              serviceStarted.get(),
              "TRUSTED_APP_AUTH_INVALID",
              if (intent == null) null else intent.action,
              extrasMap)
      return null
    }

    val fbnsAnalyticsLogger = fbnsAnalyticsLogger

    fbnsAnalyticsLogger.logAuthResult(
            "authorised",
            "secure",
            senderPackage,
            if (intent == null) null else intent.action)

    // fbnsAIDLBinder is built once per bootstrap in bootstrapService and shared by all binds.
    return fbnsAIDLBinder as IBinder
  }

  @Suppress("DEPRECATION")
  override fun onUnbind(intent: Intent?): Boolean {
    fbnsAnalyticsLogger.logServiceEvent(
            "unbind",
            serviceStarted.get(),
            if (intent == null) null else intent.action,
            if (intent == null) null else intent.getStringExtra("caller"))
    // Returns the platform's answer, which decides whether onRebind is called when a client binds
    // again.
    return super.onUnbind(intent)
  }

  @Suppress("DEPRECATION")
  override fun onRebind(intent: Intent?) {
    fbnsAnalyticsLogger.logServiceEvent(
            "rebind",
            serviceStarted.get(),
            if (intent == null) null else intent.action,
            if (intent == null) null else intent.getStringExtra("caller"))
    super.onRebind(intent)
  }

  /**
   * The diagnostic block is wrapped so an exception in any of its lookups is logged and super.dump
   * still runs.
   */
  override fun dump(fd: FileDescriptor, writer: PrintWriter, args: Array<String>) {
    try {
      val pm = getContext().getSystemService(Context.POWER_SERVICE) as PowerManager
      val versionInfo = AppBuildInfo.getInstance(getContext())
      writer.println("[ FbnsServiceDelegateV2 ]")
      val validCompatibleApps = ArrayList<String>()
      val enabledCompatibleApps = ArrayList<String>()
      CompatibleAppChecker.collectCompatibleApps(getContext(), validCompatibleApps, enabledCompatibleApps)
      val registeredApps = getRegisteredPackages()
      writer.println("validCompatibleApps=$validCompatibleApps")
      writer.println("enabledCompatibleApps=$enabledCompatibleApps")
      writer.println("registeredApps=$registeredApps")
      writer.println("restrictedMode=" + RestrictedModeState.isRestricted(getContext()))
      writer.println("dozeMode=" + pm.isDeviceIdleMode)
      writer.println("versionName=" + versionInfo.getVersionName())
      writer.println("buildNumber=" + versionInfo.getBuildNumber())
    } catch (e: Exception) {
      DebugLog.error("FbnsServiceDelegateV2", "dump Exception: %s", e.message)
    }

    super.dump(fd, writer, args)
  }

  protected fun isServiceStarted(): Boolean {
    return serviceStarted.get()
  }

  /**
   * Companion state is about to be replaced, so the previous active instance is torn down first
   * and this instance takes its place. The order below matters: initAnalytics must run before any
   * object that takes fbnsAnalyticsLogger or fbnsCounterAnalytics.
   */
  private fun bootstrapService(config: FbnsBootstrapConfig) {
    activeService?.handleDestroy()
    activeService = this

    val clock = WallClock.get()
    val versionInfo = AppBuildInfo.getInstance(getContext())
    val errorReporter = RtiErrorReporter.create(config.fbErrorReporter)
    errorReporter.setErrorInterceptor(getErrorInterceptor())
    val realtimeSinceBootClock: ElapsedRealtimeClock = RealtimeSinceBootClock.get()

    val sharedExecutor =
            SharedTaskExecutor(getContext(), config.fbErrorReporter)

    securityContextHelper =
            SecurityContextHelper.Builder().setContext(getContext()).build()

    // Setup gateway ID manager and analytics logging
    val preferences = FbnsConfig.getInstance().getPreferencesManager(getContext())
    // The id manager supplies the device id used by all analytics loggers, so it must be built
    // before initAnalytics.
    notifGatewayIdManager =
            getNetworkConfig().idManagerBuilder
                    .build(getContext(), preferences, isIdManagerSecureAuthEnabled())

    // Analytics settings live in their own preferences file named "rti.mqtt." plus the analytics
    // key.
    val analyticsPreferences: RtiPreferences =
            preferences.create(getContext(), "rti.mqtt." + RtiPreferencesKeys.ANALYTICS.key)
    initAnalytics(analyticsPreferences, versionInfo,
            notifGatewayIdManager, realtimeSinceBootClock)
    fbnsRegistrationState = RegistrationState(
            clock, versionInfo, getContext(), preferences)

    // Create token registration retry processors
    fbnsRegistrarRetry =
            RegistrarRetry(getContext(), sharedExecutor, realtimeSinceBootClock,
                    securityContextHelper, errorReporter, preferences)

    // Retry and backoff are opt-in; with retry on, TokenRetryListener is told when a retry fires.
    if (isRegistrarRetryEnabled()) {
      fbnsRegistrarRetry.setRetryEnabled(true)
      fbnsRegistrarRetry.setRetryListener(TokenRetryListener(this))
    }
    if (isRegistrarRetryBackoffEnabled()) {
      fbnsRegistrarRetry.setBackoffEnabled(true)
    }

    // Create broadcast sender for token messages
    val pendingIntentFactory = PendingIntentFactory(getContext(),
            config.isDeviceIdleTempAllowlistingEnabled,
            getDeviceIdleAllowlistDurationMs())

    // Broadcast fallback is on only when secure intents are globally off and the subclass allows
    // fallback; with the default of true it simply follows the secure intent flag.
    fbnsBroadcastSender =
            FbnsBroadcastSender(getContext(),
                    config,
                    securityContextHelper,
                    pendingIntentFactory,
                    !SecureIntentFlags.isEnabled() && isBroadcastFallbackEnabled(),
                    preferences)

    // Create handlers for token registration requests and responses
    tokenRegResponseHandler = TokenRegResponseHandler(
            fbnsRegistrationState,
            fbnsRegistrarRetry,
            fbnsBroadcastSender,
            fbnsAnalyticsLogger,
            isTokenCachingEnabled())
    // The forwarder, encoder and flags decide how register and unregister intents become gateway
    // requests; the same registration state and retry objects are shared with the response
    // handler.
    tokenRegReqProcessor = FbnsTokenRegistrationRequestProcessor(
            notifGatewayIdManager,
            fbnsRegistrationState,
            fbnsRegistrarRetry,
            TokenRegistrationForwarder(),
            fbnsBroadcastSender,
            fbnsAnalyticsLogger,
            RegisterRequestEncoder(notifGatewayIdManager),
            isTokenRequestRetryEnabled(),
            isTokenRequestBatchingEnabled(),
            isTokenCachingEnabled())

    // Create AIDL binder to accept token request messages
    val aidlBuilder =
            FbnsAidlStub.Builder()
                    .setContext(getContext())
                    .setPrimaryHandler(PackageListRequestHandler(createPackageListSource()))
                    .setFallbackHandler(PreferencesRequestHandler(getContext(), preferences))
                    .setCounterLogger(fbnsCounterAnalytics)
                    .setGatekeepers(getGatekeepers())
    // Package list requests go to the primary handler backed by getRegisteredPackages, with the
    // preferences-based handler as fallback.
    fbnsAIDLBinder = aidlBuilder.build() as FbnsAidlService

    gatewayTypeManager = GatewayTypeManager(getContext(), preferences)
    registeredAppChecker =
            RegisteredAppChecker(getContext(), fbnsRegistrationState, errorReporter)

    // Create things which accept messages from FBNS Server
    val ackerFactory = GatewayAckHandler(this)
    // One store registry is shared by the acker, the deliverer, the ack helper and the timeout
    // checker, so they all see the same pending notifications.
    val deliveryStoreRegistry = DeliveryStoreRegistry(
            getContext(),
            "PreloadedFBNS",
            shouldPersistDeliveryStore(),
            getStorageConfigs(),
            clock,
            preferences)
    // Redelivery and ack-timeout flags are passed in so the acker's bookkeeping matches which
    // schedulers handleServiceStart will run.
    val gatewayAcker = GatewayAcker(
            config.addExtraDataInAckResponse,
            ackerFactory,
            fbnsRegistrationState,
            fbnsAnalyticsLogger,
            deliveryStoreRegistry,
            isRedeliveryEnabled(),
            isAckTimeoutEnabled())
    // Built from a second call to getStorageConfigs, which returns an empty map by default.
    val storageConfigLookup = StorageConfigLookup(getStorageConfigs())

    // Create things which process messages from FBNS Server
    val notificationDeliverer = NotificationDeliverer(
            config.intentAuthProvider,
            SecureBroadcastFactory(),
            securityContextHelper,
            deliveryStoreRegistry,
            pendingIntentFactory,
            config.shouldPersistVoipNotifications,
            getRedeliveryIntervalSeconds(),
            getNotificationExpirySeconds(),
            shouldAckOnDelivery(),
            isDirectDeliveryEnabled(),
            storageConfigLookup,
            fbnsBroadcastSender,
            { isNotificationDeliveryEnabled() })
    // Handles acks coming back from delivered notifications and publishes them through the shared
    // acker.
    ackReceiveHelper =
            AckReceiveHelper(gatewayAcker, securityContextHelper, deliveryStoreRegistry,
                    fbnsAnalyticsLogger, isRedeliveryEnabled(), shouldAckImmediately(), storageConfigLookup)
    dozeModeReceiveHelper =
        DozeModeReceiveHelper(getContext(), isDozeModeReceiverEnabled())
    fbnsScreenStateReceiveHelper =
        ScreenStateReceiver(getContext(), securityContextHelper)
    // Processes incoming gateway data, delivering through the deliverer and acking through the
    // acker; the redelivery scheduler also calls it.
    notificationProcessor =
            NotificationProcessor(gatewayAcker, notificationDeliverer, storageConfigLookup,
                    fbnsAnalyticsLogger, shouldAckOnDelivery(), isRedeliveryEnabled(), shouldAckImmediately())

    // Create schedulers
    val ackTimeoutChecker = AckTimeoutChecker(
            deliveryStoreRegistry, gatewayAcker, clock, getAckTimeoutMs(), fbnsAnalyticsLogger)
    // All three schedulers run their work on retryHandlerThread; with the default timeout of 9
    // minutes the checker uses 540000 ms.
    ackTimeoutScheduler =
        AckTimeoutScheduler(getContext(), sharedExecutor, realtimeSinceBootClock,
                retryHandlerThread.getHandler(), errorReporter, ackTimeoutChecker, getAckTimeoutMs())
    // With the default interval the redelivery runs every 300 seconds.
    redeliveryScheduler =
        RedeliveryScheduler(getContext(), sharedExecutor, realtimeSinceBootClock,
                retryHandlerThread.getHandler(), errorReporter, notificationProcessor,
                getRedeliveryIntervalSeconds())
    // With the default interval of 0 no ping scheduler is created and fbnsPingScheduler stays
    // uninitialised.
    if (getPingIntervalSeconds() > 0) {
      val pingTask = GatewayPingPublisher()
      fbnsPingScheduler =
          FbnsPingScheduler(getContext(), sharedExecutor, realtimeSinceBootClock,
                  retryHandlerThread.getHandler(), errorReporter, pingTask, getPingIntervalSeconds())
    }
  }

  /**
   * Returns at once if a client exists; otherwise it waits once, for at most 30 seconds or until
   * connectGatewayClient signals, and reports whether a client is present afterwards.
   */
  private fun waitForGatewayClient(): Boolean {
    DebugLog.debug("FbnsServiceDelegateV2", "Waiting for gateway client to be initialized.")
    lock.lock()
    try {
      if (gatewayClient == null) {
        gatewayReady.await(30, TimeUnit.SECONDS)
        return gatewayClient != null
      }
      return true
    } finally {
      lock.unlock()
    }
  }

  /**
   * Any Throwable from connecting is caught and reported as false, which makes handleServiceStart
   * reset the started flag and stop the service.
   */
  @Synchronized
  private fun createGatewayClientIfNeeded(config: FbnsNetworkConfig): Boolean {
    if (gatewayClient != null) {
      DebugLog.debug("FbnsServiceDelegateV2", "client already created.")
    } else {
      try {
        connectGatewayClient(config)
      } catch (t: Throwable) {
        DebugLog.error("FbnsServiceDelegateV2",
                "Gateway client could not be initialized for FBNS.", t)
        return false
      }
    }
    return true
  }

  @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
  private fun connectGatewayClient(config: FbnsNetworkConfig) {
    val dgw = getDgwClientConfig()
    val gediCtor = getNotifGatewayFactory()

    // The app state syncer is created on the first connect and reused for every later client; its
    // lambda reads connectedFlag at the time it is called.
    var syncer = appStateSyncer
    if (syncer == null) {
      syncer = gediCtor.createAppStateSyncer { connectedFlag.get() }
      appStateSyncer = syncer
    }

    // Each connect creates a new single-thread scheduled executor, which is shared by the network
    // monitor and the new client.
    val executor = Executors.newSingleThreadScheduledExecutor()
    // The network monitor runs only when the gateway config enables it and on API 24 or later.
    if (dgw.enableNetworkMonitor && appStateSyncer != null
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      NetworkMonitor(getContext(), executor, appStateSyncer!!).start()
    }

    val notificationHandler = GatewayDataCallbackImpl(
            notificationProcessor, tokenRegResponseHandler, fbnsAnalyticsLogger)
    val connectionListener = GatewayConnectionCallbackImpl(
            tokenRegReqProcessor,
            gatewayTypeManager,
            ackReceiveHelper,
            isConnectionStateLoggingEnabled(),
            this::sendNgwConnectedBroadcastIfEnabled)

    // The new client is assigned before connect is called and before waiters are woken, so a woken
    // waiter always sees a non-null field.
    gatewayClient = FbnsGatewayClientImpl(
            executor,
            notifGatewayIdManager,
            syncer,
            fbnsDispatchThread,
            notificationHandler,
            connectionListener,
            config,
            fbnsDgwLogger,
            RealtimeSinceBootClock.get(),
            dgw,
            gediCtor)
    gatewayClient?.connect()

    DebugLog.debug("FbnsServiceDelegateV2", "Signal client initialized")

    lock.lock()
    try {
      // Signalling requires holding the lock; every thread blocked in waitForGatewayClient wakes
      // and re-reads gatewayClient.
      gatewayReady.signalAll()
    } finally {
      lock.unlock()
    }

    // A fresh dispatch client is made on each connect and is stopped in handleServiceStopped.
    dispatchClient = DispatchClientImpl(gatewayListener)
    dispatchClient?.start(getHostService() as Context?)
  }

  /**
   * Returns a new list of package names in the order the registration state gives them; an empty
   * registration yields an empty list.
   */
  @Synchronized
  open fun getRegisteredPackages(): List<String> {
    val registeredPackages = ArrayList<String>()
    val registeredApps = fbnsRegistrationState.getRegisteredApps()
    for (app in registeredApps) {
      registeredPackages.add(app.packageName)
    }
    return registeredPackages
  }

  private fun createPackageListSource(): PackageListProvider {
    return DelegatingPackageListProvider(this)
  }

  /**
   * Checks that the intent comes from an authorised sender.
   *
   * @return true if the sender could be verified.
   */
  protected open fun isIntentSenderValid(intent: Intent?): Boolean {
    // A null intent counts as valid so that a sticky restart is not rejected.
    if (intent == null) {
      return true
    }

    // An intent whose sender package cannot be resolved is always rejected.
    val packageName = securityContextHelper.getSenderPackage(intent) ?: return false

    val intentAuthProvider = getBootstrapConfig().intentAuthProvider
    val authResponse =
        intentAuthProvider.createHandle(securityContextHelper, intent, null)
    // The result of the configured auth provider is what the method returns; for a compatible app,
    // a failed check is also logged as an event.
    val isIntentAuthEnforced = authResponse.isValid()
    DebugLog.debug("FbnsServiceDelegateV2", "service/onStart/isIntentSenderValid %s from %s",
        isIntentAuthEnforced.toString(),
        packageName)
    if (!isIntentAuthEnforced && CompatibleAppChecker.isCompatibleApp(packageName)) {
      fbnsAnalyticsLogger.logEvent("verify_sender_failed", packageName)
    }

    // The secure IPC check can only turn an accepted sender into a rejected one: a sender that
    // passes the provider but fails the default-domain check returns false.
    if (isSecureIpcEnabled(intent)) {
      val authResponseForSecureIntent = IntentAuthChecker.Builder()
              .setSecurityContext(securityContextHelper)
              .setIntent(intent)
              .setDomain("FBNS_DEFAULT_DOMAIN")
              .build()
      if (!authResponseForSecureIntent.isValid()) {
        DebugLog.debug("FbnsServiceDelegateV2", "Failed to verify sender for secure intent")
        return false
      }
    }

    return isIntentAuthEnforced
  }

  /**
   * Sets up the logging pipeline for operational and analytics logging.
   */
  private fun initAnalytics(
          analyticsPreference: RtiPreferences,
          versionInfo: AppBuildInfo,
          idManager: NotifGatewayIdManager,
          clock: MonotonicClock) {
    // Sampling settings are written to preferences before any logger is built.
    initSamplingRate(analyticsPreference)

    initHealthSamplingRate(analyticsPreference, versionInfo)
    // The operational logger is identified by the id manager's device id; the counter logger is
    // built on it.
    val operationalAnalyticsLogger = OperationalAnalyticsLogger(
            getContext(),
            idManager.getDeviceId(),
            "YOUR_ANALYTICS_APP_ID",
            LoggingUrlProvider)
    fbnsCounterAnalytics =
            CounterLogger(operationalAnalyticsLogger)
    // The events URL is passed as a supplier instead of a fixed string.
    val analyticsLogger = DefaultAnalyticsLogger.newDefaultAnalyticsLogger(
            getContext(),
            AnalyticsPreferencesGate(analyticsPreference),
            analyticsPreference,
            "FBNS",
            FunctionSupplier { LoggingUrlProvider.loggingEventsUrl },
            idManager.getDeviceId(),
            "YOUR_ANALYTICS_APP_ID",
            idManager.getDeviceId(),
            operationalAnalyticsLogger)
    val staticData = AnalyticsStaticData(
            getContext(), versionInfo, idManager.getDeviceId())

    // The combined logger assigned here is the companion fbnsAnalyticsLogger used by every other
    // part of the service.
    fbnsAnalyticsLogger = FbnsAnalyticsLogger(
            staticData,
            analyticsLogger,
            fbnsCounterAnalytics,
            getContext().getPackageName(),
            getGatekeepers(),
            clock,
            isVerboseAnalyticsEnabled())
    // A second logger for the gateway client, built on the same analytics logger and device id.
    fbnsDgwLogger = AnalyticsLogger(
      analyticsLogger, getContext().getPackageName(), isVerboseAnalyticsEnabled(), idManager.getDeviceId())

    val analyticEnabledListener = AnalyticsEnabledListener()
    // The employee flag is read asynchronously with default false and handed to
    // AnalyticsEnabledListener.
    analyticsPreference.getBooleanAsync(
            PreferencesKeys.ANALYTIC_IS_EMPLOYEE.prefKey, false, analyticEnabledListener)
  }

  private fun initSamplingRate(sharedPrefs: RtiPreferences) {
    val versionInfo = AppBuildInfo.getInstance(getContext())
    val corporateSigned = versionInfo.isCorporateSigned()
    // Corporate-signed builds use rate 1, others 10000. The draw logs with probability 1 in rate,
    // so rate 1 always logs and rate 10000 logs with probability 1 in 10000.
    val defaultRate = if (corporateSigned) 1 else 10000
    val editor = sharedPrefs.edit()
    val isLogAnalytics = Random().nextInt(defaultRate) == 0
    // The default rate and the logging decision are written again on each bootstrap, replacing any
    // earlier values.
    PreferencesKeys.LOG_SR.set(editor, defaultRate)
    PreferencesKeys.LOG_ANALYTICS_EVENTS.set(editor, isLogAnalytics)
    DebugLog.info("FbnsServiceDelegateV2",
            "initialize default analyticsSamplingRate %d, log_analytic_events %b",
        defaultRate,
        isLogAnalytics)

    // Each override is stored under its package key after the default; an override of 30, for
    // example, is written as that package's rate.
    for ((appPackage, value) in samplingRateOverrides) {
      PreferencesKeys.LOG_SR.set(editor, appPackage, value)
      DebugLog.info("FbnsServiceDelegateV2",
              "initialize %s analyticsSamplingRate override as %d",
          appPackage,
          value)
    }

    // All sampling values are committed in one write; a failed commit is only logged.
    editor.commitWithLog("FbnsServiceDelegateV2",
            "PreferencesManager failed to commit sampling rate config to analytics preferences")
  }

  /**
   * The stored health rate is read asynchronously with -1 as the default when no value exists, and
   * HealthSamplingRateListener handles the result.
   */
  private fun initHealthSamplingRate(
          analyticsPreference: RtiPreferences,
          versionInfo: AppBuildInfo) {
    val healthSamplingListener =
            HealthSamplingRateListener(versionInfo, analyticsPreference)
    PreferencesKeys.LOGGING_HEALTH_STATS_SAMPLE_RATE.getAsync(
            analyticsPreference, -1, healthSamplingListener)
  }

  /**
   * A missing extra counts as false, so secure IPC verification is opt-in for each intent.
   */
  private fun isSecureIpcEnabled(intent: Intent): Boolean =
          if (intent.hasExtra("is_secure_ipc_enabled"))
            intent.getBooleanExtra("is_secure_ipc_enabled", false)
          else false

  /**
   * Default is no storage configs, which leaves both the store registry and the lookup empty.
   */
  protected open fun getStorageConfigs(): Map<String, StorageConfig> =
          emptyMap()

  /**
   * Sends the NGW connected broadcast when enabled.
   */
  private fun sendNgwConnectedBroadcastIfEnabled() {
    // Off by default; the gateway connection callback calls this method through a method
    // reference.
    if (!isNgwConnectedBroadcastEnabled()) {
      return
    }

    DebugLog.debug("FbnsServiceDelegateV2", "Sending NGW connected broadcast")
    SecureBroadcastFactory().create(
            securityContextHelper, Intent("com.facebook.oxygen.services.fbns.NGW_CONNECTED")).getCrossPackageOperation(null)
  }

  /** Registers every app that has no token yet, if pending registrations are enabled. */
  private fun processPendingRegistrations() {
    // The outer loop only finds whether any app lacks a token. At the first such app it either
    // returns, when the feature is off, or registers every tokenless app and breaks. For apps A
    // with token "x", B with null and C with "", it stops at B and sends register requests for B
    // and C.
    for (app in fbnsRegistrationState.getRegisteredApps()) {
      val regId = app.token
      if (regId == null || regId.length == 0) {
        if (isPendingRegistrationEnabled()) {
          for (pendingApp in fbnsRegistrationState.getRegisteredApps()) {
            val regIdVal = pendingApp.token
            if ((regIdVal == null) || regIdVal.length == 0) {
              DebugLog.debug("FbnsServiceDelegateV2",
                      "processPendingRegistrations; registering package=%s",
                      pendingApp.packageName)
              val intent = Intent("com.facebook.rti.fbns.intent.REGISTER")
              intent.putExtra("pkg_name", pendingApp.packageName)
              intent.putExtra("appid", pendingApp.appId)
              tokenRegReqProcessor.onRegisterIntent(intent)
            }
          }
          break
        } else {
          return
        }
      }
    }
  }

  /**
   * Subclasses supply the gateway connection settings; this is also read for the id manager during
   * bootstrap.
   */
  protected abstract fun getNetworkConfig(): FbnsNetworkConfig
  /**
   * Read during onCreate and again on every sender check, for its intent auth provider.
   */
  protected abstract fun getBootstrapConfig(): FbnsBootstrapConfig

  /**
   * Hook for reporting a named status; the default does nothing.
   */
  protected open fun reportMethodStatus(method: String, status: String) {}

  protected open fun getGatekeepers(): Gatekeepers = FalseGatekeeper

  protected open fun getDgwClientConfig(): NotifGatewayDGWClientConfig
          = NotifGatewayDGWClientConfig()

  protected open fun getNotifGatewayFactory() : NotifGatewayClientFactory = DefaultNotifGatewayClientFactory()

  protected open fun shouldPersistDeliveryStore(): Boolean = false

  /**
   * Redelivery is on by default, so handleServiceStart schedules it unless a subclass turns it
   * off.
   */
  protected open fun isRedeliveryEnabled(): Boolean = true

  /**
   * Default interval: 5 minutes, that is 300 seconds.
   */
  protected open fun getRedeliveryIntervalSeconds(): Long = TimeUnit.MINUTES.toSeconds(5)

  /**
   * Default notification expiry: 24 hours, that is 86400 seconds.
   */
  protected open fun getNotificationExpirySeconds(): Long = TimeUnit.HOURS.toSeconds(24)

  /**
   * Default device-idle allowlist duration: 10 seconds, that is 10000 ms.
   */
  protected open fun getDeviceIdleAllowlistDurationMs(): Long = TimeUnit.SECONDS.toMillis(10)

  protected open fun isVerboseAnalyticsEnabled(): Boolean = false

  protected open fun isRegistrarRetryEnabled(): Boolean = false

  protected open fun isIdManagerSecureAuthEnabled(): Boolean = false

  protected open fun shouldAckOnDelivery(): Boolean = false

  protected open fun shouldAckImmediately(): Boolean = false

  protected open fun isBroadcastFallbackEnabled(): Boolean = true

  protected open fun isDirectDeliveryEnabled(): Boolean = false

  protected open fun isTokenCachingEnabled(): Boolean = false

  protected open fun isTokenRequestRetryEnabled(): Boolean = false

  protected open fun isTokenRequestBatchingEnabled(): Boolean = false

  protected open fun isConnectionStateLoggingEnabled(): Boolean = false

  protected open fun isNgwConnectedBroadcastEnabled(): Boolean = false

  protected fun getRegistrationState(): RegistrationState = fbnsRegistrationState

  protected open fun isAckTimeoutEnabled(): Boolean = false

  protected open fun getErrorInterceptor(): ErrorInterceptor = TerminalInterceptor()

  /**
   * Zero disables pinging; any positive value both creates the ping scheduler and enables its
   * start and stop.
   */
  protected open fun getPingIntervalSeconds(): Int = 0

  /**
   * Default ack timeout: 9 minutes, that is 540000 ms.
   */
  protected open fun getAckTimeoutMs(): Long = TimeUnit.MINUTES.toMillis(9)

  protected open fun isNotificationDeliveryEnabled(): Boolean = false

  protected open fun isPendingRegistrationEnabled(): Boolean = false

  /**
   * False by default, so stopService calls stopSelf() even when a start id is given.
   */
  protected open fun shouldStopWithStartId(): Boolean = false

  protected open fun isRegistrarRetryBackoffEnabled(): Boolean = false

  /**
   * Returning false leaves the receiver component's state untouched by both register and stop.
   */
  protected open fun shouldToggleReceivers(): Boolean = true

  protected open fun isDozeModeReceiverEnabled(): Boolean = true

  /**
   * Switches the manifest receiver component on or off through the package manager; DONT_KILL_APP
   * keeps the app process running when the setting changes.
   */
  open fun setReceiversEnabled(enabled: Boolean) {
    if (!shouldToggleReceivers()) {
      return
    }

    val componentName = ComponentName(getContext(), RegisteredSystemBroadcastReceiver::class.java)
    getContext().getPackageManager()
            .setComponentEnabledSetting(
                    componentName,
                if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                else PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
    DebugLog.debug("FbnsServiceDelegateV2", "setReceiversEnabled %s", enabled)
  }

  /**
   * Shared by all instances and filled in by bootstrapService; reading any lateinit field here
   * before the first bootstrap throws.
   */
  companion object {
    // region companion shared context
    private lateinit var fbnsRegistrationState: RegistrationState
    protected lateinit var securityContextHelper: SecurityContextHelper
    private lateinit var registeredAppChecker: RegisteredAppChecker
    private lateinit var gatewayTypeManager: GatewayTypeManager
    internal lateinit var fbnsAnalyticsLogger: FbnsAnalyticsLogger
    private lateinit var fbnsDgwLogger: AnalyticsLogger
    private lateinit var fbnsAIDLBinder: FbnsAidlService
    protected lateinit var fbnsBroadcastSender: FbnsBroadcastSender
    private lateinit var fbnsRegistrarRetry: RegistrarRetry
    /**
     * The instance whose bootstrap built the current shared state; bootstrapService replaces it
     * and handleDestroy clears it.
     */
    private var activeService: FbnsServiceDelegateV2? = null
    protected lateinit var fbnsCounterAnalytics: CounterLogger
    // endregion companion shared context

    // region Lock

    /*
     * The lock guards waiting for the gatewayClient to be created, so that
     * callers can block until it is available.
     */
    private val lock = ReentrantLock()

    /** Condition for gatewayReady. */
    private val gatewayReady: Condition = lock.newCondition()

    // endregion Lock

    private lateinit var notifGatewayIdManager: NotifGatewayIdManager

    /**
     * These threads live as long as the process and are never stopped here; onCreate starts them.
     */
    private val fbnsDispatchThread = DispatchThread("GatewayClientDispatchThread")
    private val retryHandlerThread = DispatchThread("RetryHandlerThread")

    private lateinit var ackReceiveHelper: AckReceiveHelper
    private lateinit var dozeModeReceiveHelper: DozeModeReceiveHelper
    private lateinit var fbnsScreenStateReceiveHelper: ScreenStateReceiver

    private lateinit var redeliveryScheduler: RedeliveryScheduler
    private lateinit var ackTimeoutScheduler: AckTimeoutScheduler
    private lateinit var fbnsPingScheduler: FbnsPingScheduler

    private lateinit var notificationProcessor: NotificationProcessor
    private lateinit var tokenRegResponseHandler: TokenRegResponseHandler
    private lateinit var tokenRegReqProcessor: FbnsTokenRegistrationRequestProcessor

    /*
     * The gatewayClient is volatile so that every read sees the latest
     * assigned instance.
     */
    @Volatile
    private var gatewayClient: FbnsGatewayClient? = null
    /**
     * Read by the app state syncer's lambda; other classes reach it through getConnectedFlag.
     */
    private val connectedFlag = AtomicBoolean(false)

    /* A flag for checking the service start status */
    private val serviceStarted = AtomicBoolean(false)
    /**
     * Replaced on each connect and stopped when the service stops.
     */
    private var dispatchClient: DispatchClient? = null
    /**
     * Created once by the first connect and reused for every later one.
     */
    private var appStateSyncer: IAppStateSyncer? = null

    /**
     * Per-package analytics sampling rates written by initSamplingRate after the default rate.
     */
    private val samplingRateOverrides: Map<String, Int> = mapOf(
      Pair("com.instagram.android", 30),
      Pair("com.facebook.lite", 100),
      Pair("com.oculus.horizon", 10))

    // Read by the helpers that publish through, or react for, the shared gateway client.
    internal fun awaitGatewayClient(delegate: FbnsServiceDelegateV2): Boolean =
            delegate.waitForGatewayClient()

    /**
     * May return null between a disconnect and the next successful connect.
     */
    internal fun getGatewayClient(): FbnsGatewayClient? = gatewayClient

    internal fun getAppStateSyncer(): IAppStateSyncer? = appStateSyncer

    /**
     * The same AtomicBoolean instance every time, so writers and the syncer lambda share state.
     */
    internal fun getConnectedFlag(): AtomicBoolean = connectedFlag

    /**
     * The same thread that runs the ack helper's handler and the network-monitoring shutdown.
     */
    internal fun getDispatchThread(): DispatchThread = fbnsDispatchThread

    /**
     * Throws if read before the first bootstrap, since the field is lateinit.
     */
    internal fun getTokenRegReqProcessor(): FbnsTokenRegistrationRequestProcessor =
            tokenRegReqProcessor
  }
}
