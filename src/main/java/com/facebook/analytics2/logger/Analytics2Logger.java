/*
 * Builds an analytics logger from a Builder and turns each logging call into either a pooled Event
 * or one shared dropped placeholder. The constructor replaces most unset builder values with
 * defaults, then picks an EventConfigProvider, building a LegacyEventProcessor when the builder
 * gives none. It wraps that provider in a LoadSheddingInterceptor and starts a SessionDelegate
 * over the interceptor. Every logging call counts the event as logged, and only the deprecated
 * overloads then apply the blacklist, sampling and throttle filters. Surviving events go through
 * obtainEvent, which reuses a pooled Event when it can and fills it.
 */
package com.facebook.analytics2.logger;

import android.annotation.SuppressLint;
import android.app.job.JobService;
import android.content.Context;

import com.facebook.analytics2.config.DefaultLoggerConfig;
import com.facebook.analytics2.fabric.handler.EventConfigProvider;
import com.facebook.analytics2.fabric.handler.EventLogType;
import com.facebook.analytics2.healthcounter.DefaultHealthCounter;
import com.facebook.analytics2.healthcounter.DfmHealthCounterUtil;
import com.facebook.analytics2.healthcounter.HealthCounter;
import com.facebook.analytics2.logger.interfaces.Analytics2SessionIdGenerator;
import com.facebook.analytics2.logger.interfaces.BatchingConfig;
import com.facebook.analytics2.logger.interfaces.ConnectionInfoProvider;
import com.facebook.analytics2.logger.interfaces.DefaultFFDBProvider;
import com.facebook.analytics2.logger.interfaces.DefaultFalcoAcsProvider;
import com.facebook.analytics2.logger.interfaces.DefaultHandlerThreadFactory;
import com.facebook.analytics2.logger.interfaces.EventIdGenerator;
import com.facebook.analytics2.logger.interfaces.EventProcessor;
import com.facebook.analytics2.logger.interfaces.EventSink;
import com.facebook.analytics2.logger.interfaces.EventUploadConfig;
import com.facebook.analytics2.logger.interfaces.FalcoAcsProvider;
import com.facebook.analytics2.logger.interfaces.HandlerThreadFactory;
import com.facebook.analytics2.logger.interfaces.LoggerConfig;
import com.facebook.analytics2.logger.interfaces.ParamsProvider;
import com.facebook.analytics2.logger.interfaces.Sampler;
import com.facebook.analytics2.logger.interfaces.SessionEventProvider;
import com.facebook.analytics2.logger.interfaces.StartupStateProvider;
import com.facebook.analytics2.logger.interfaces.UploadConfig;
import com.facebook.analytics2.logger.interfaces.UploadHook;
import com.facebook.analytics2.logger.interfaces.UploadLimits;
import com.facebook.analytics2.logger.interfaces.UploadStatusProvider;
import com.facebook.analytics2.logger.interfaces.UploadTrigger;
import com.facebook.analytics2.logger.legacy.batchsupport.BatchSupport;
import com.facebook.analytics2.logger.legacy.eventprocessor.ProcessorCache;
import com.facebook.analytics2.logger.legacy.eventprocessor.EventProcessorConfig;
import com.facebook.analytics2.logger.legacy.eventprocessor.EventProcessorDelegate;
import com.facebook.analytics2.logger.legacy.eventprocessor.InMemoryCounterStore;
import com.facebook.analytics2.logger.legacy.eventprocessor.LegacyEventProcessor;
import com.facebook.analytics2.logger.legacy.eventprocessor.NoOpEventProcessorConfig;
import com.facebook.analytics2.logger.legacy.uploader.UploadBackoffPolicy;
import com.facebook.analytics2.logger.legacy.uploader.UploadPair;
import com.facebook.analytics2.logger.legacy.uploader.UploadPolicy;
import com.facebook.analytics2.logger.legacy.uploader.RetryPolicy;
import com.facebook.analytics2.logger.legacy.uploader.UploadJobService;
import com.facebook.analytics2.logger.legacy.uploader.UploadScheduler;
import com.facebook.analytics2.logger.listener.EventStateListener;
import com.facebook.analytics2.session.SessionHolder;
import com.facebook.analytics2.session.SessionProvider;
import com.facebook.analytics2.sink.DfmTagger;
import com.facebook.analytics2.upload.EventTagger;
import com.facebook.analytics2.uploader.UploadStrategy;
import com.facebook.analytics2.uploader.Uploader;
import com.facebook.crudolib.params.ParamsPool;
import com.facebook.ffdb.api.FfdbClient;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.networking.config.upload.AnalyticsConfig;
import com.facebook.networking.config.upload.NetworkClient;
import com.facebook.networking.config.upload.NetworkConfig;
import com.facebook.report.api.ReportLabel;
import com.facebook.report.api.ReportMetadata;
import com.facebook.streaming.SamplingConfigSource;
import com.facebook.sampling.SamplingPolicyService;
import com.facebook.sampling.SamplingResult;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Provider;

/**
 * Null-checking runs in Nullsafe LOCAL mode, and the non-final fields such as eventFilter and
 * samplingCounter are copied to locals before each null check and use.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class Analytics2Logger {

  // Backoff policies for the default upload retry policy.
  private final static UploadBackoffPolicy UPLOAD_POLICY_DEFAULT =
      new UploadBackoffPolicy(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(45), 0,
          TimeUnit.MINUTES.toMillis(30));

  // Backoff policies for the default fallback retry policy.
  private final static UploadBackoffPolicy UPLOAD_POLICY_NONE =
      new UploadBackoffPolicy(0,0, 0, 0);

  /**
   * Holds the same four values as UPLOAD_POLICY_DEFAULT, 900000, 2700000, 0 and 1800000 ms, and
   * forms the second half of the constructor's default upload UploadPair.
   */
  private final static UploadBackoffPolicy UPLOAD_POLICY_FALLBACK =
      new UploadBackoffPolicy(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(45), 0,
          TimeUnit.MINUTES.toMillis(30));
  /**
   * Paired with UPLOAD_POLICY_NONE as the default fallback UploadPair, so both halves of that pair
   * are all zero.
   */
  private final static UploadBackoffPolicy UPLOAD_POLICY_ZERO =
      new UploadBackoffPolicy(0,0, 0, 0);

  // Returned for events that are filtered out.
  final Event droppedEvent = DroppedEventFactory.create(this);

  /**
   * obtainEvent takes events from this pool, which by default is a synchronized pool with six
   * slots.
   */
  final androidx.core.util.Pools.Pool<Event> eventPool;

  final EventIdGenerator eventIdGenerator;
  /**
   * Required, and passed only into the legacy processor's constructor.
   */
  private final SamplingConfigSource sessionIdProvider;
  final SessionEventProvider sessionEventProvider;
  /**
   * The ParamsPool singleton, handed both to EventUploadConfig and to the legacy processor.
   */
  final ParamsPool crudoThreadPool;

  /**
   * Wraps eventConfigProvider, and the SessionDelegate is built over it, so both share the same
   * processor.
   */
  final LoadSheddingInterceptor eventProcessorHolder;
  final SessionDelegate sessionDelegate;


  final EventSink eventSink;
  /**
   * Required, and also used by the default session id generator, the SessionDelegate and, when
   * processorClass is set, a SamplingPolicyRunner observer.
   */
  final ObservableLogger handlerFactory;
  final Class<? extends SamplingPolicyService> processorClass;
  final Class<? extends UploadJobService> uploaderClass;

  final UploadStrategy uploadStrategyRef;

  /**
   * Null means no event is blacklisted; see isBlacklisted.
   */
  EventBlacklist eventFilter;

  /**
   * May be null, and the upload status getters then return fixed fallbacks.
   */
  UploadStatusProvider samplingCounter;

  EventNameFilter throttleFilter;

  EventProcessorConfig eventProcessor;

  ProcessorCache batchProcessor;
  /**
   * Null or disabled means events get no startup tag in tagIfNeeded.
   */
  StartupStateProvider throttler;

  StreamingConfig uploadTask;
  Class<? extends JobService> jobServiceClass;

  protected final Context appContext;

  /**
   * A DefaultLoggerConfig when unset; the constructor reads timeouts, batch size, upload interval,
   * session settings and uploaders from it once.
   */
  final LoggerConfig healthCounterSink;
  final AnalyticsConfig analyticsConfig;
  final NetworkConfig networkConfig;
  final NetworkClient networkClient;
  final BatchingConfig batchingConfig;
  final UploadConfig uploadConfig;
  final DfmTagger dfmTagger;
  final EventTagger eventTagger;
  final HealthCounter healthCounter;
  final Provider<FfdbClient> ffdbProvider;
  /**
   * Names allowed for DFM reporting in countDfmAction; the builder's default empty set turns that
   * reporting off.
   */
  final Set<String> allowedEvents;
  /**
   * Assigned once, near the end of construction; the logging paths call sample and
   * isSamplingEnabled on it.
   */
  final EventConfigProvider eventConfigProvider;

  /**
   * The assignment order matters: crudoThreadPool, eventProcessor and healthCounterSink must be
   * set before they feed the legacy processor and the session id generator, and
   * eventConfigProvider must be set before the interceptor that wraps it.
   */
  Analytics2Logger(final Builder builder) {
    this.eventPool = orDefaultEventPool(builder.eventPool);
    this.eventIdGenerator = com.facebook.infer.annotation.Assertions.assumeNotNull(builder.eventIdGenerator);
    this.sessionIdProvider = com.facebook.infer.annotation.Assertions.assumeNotNull(builder.sessionIdProvider);
    this.sessionEventProvider = builder.sessionEventProvider;
    this.crudoThreadPool = ParamsPool.getInstance();
    this.eventSink = builder.eventSink;
    this.handlerFactory = com.facebook.infer.annotation.Assertions.assumeNotNull(builder.handlerFactory);
    this.processorClass = builder.processorClass;
    this.uploaderClass = builder.uploaderClass;
    this.uploadStrategyRef = builder.uploadStrategyRef;
    this.eventFilter = builder.eventFilter;
    this.samplingCounter = builder.samplingCounter;
    this.throttler = builder.throttler;
    this.throttleFilter = orDefaultEventNameFilter(builder.throttleFilter);
    this.eventProcessor = orDefaultEventProcessorConfig(builder.eventProcessor);
    this.batchProcessor = orDefaultCounterStore(builder.batchProcessor);

    this.uploadTask = builder.uploadTask;
    this.jobServiceClass = builder.jobServiceClass;
    if (builder.jobServiceClass != null) {
      // Uses builder.appContext because this.appContext is assigned only below; each logger built
      // with a job service class schedules it once here.
      UploadScheduler.getInstance(builder.appContext).schedule(builder.appContext, builder.jobServiceClass);
    }

    this.appContext = com.facebook.infer.annotation.Assertions.assumeNotNull(builder.appContext);
    this.healthCounterSink = orDefaultHealthCounterSink(builder.healthCounterSink);
    this.analyticsConfig = com.facebook.infer.annotation.Assertions.assumeNotNull(builder.analyticsConfig);
    this.networkConfig = com.facebook.infer.annotation.Assertions.assumeNotNull(builder.networkConfig);
    this.networkClient = builder.networkClient;
    this.batchingConfig = builder.batchingConfig;
    this.uploadConfig = builder.uploadConfig;
    // Only the legacy processor's EventUploadConfig uses this provider; a new SessionHolder stands
    // in when none is given.
    SessionProvider sessionProvider =
        orDefaultSessionProvider(builder.sessionProvider);
    // Needs handlerFactory and healthCounterSink already assigned; the same generator goes to both
    // the legacy processor and the SessionDelegate.
    Analytics2SessionIdGenerator sessionIdGenerator = orDefaultSessionIdGenerator(
            builder.sessionIdGenerator,
            this.handlerFactory,
            this.healthCounterSink.isEnabled());
    this.dfmTagger = builder.dfmTagger;
    this.eventTagger = builder.eventTagger;
    this.healthCounter = orDefaultHealthCounter(builder.healthCounter);
    this.ffdbProvider = orDefaultFFDBProvider(builder.ffdbProvider);
    this.allowedEvents = builder.allowedEvents;
    RetryPolicy uploadPolicy;
    RetryPolicy fallbackUploadPolicy;
    // Without builder policies, uploads use the default/fallback backoff pair and the fallback
    // path uses the all-zero pair; both chosen policies also go to the interceptor.
    if (builder.uploadRetryPolicy != null) {
      uploadPolicy = builder.uploadRetryPolicy;
    } else {
      uploadPolicy = new UploadPair(
                      UPLOAD_POLICY_DEFAULT, UPLOAD_POLICY_FALLBACK);
    }

    if (builder.fallbackRetryPolicy != null) {
      fallbackUploadPolicy = builder.fallbackRetryPolicy;
    } else {
      fallbackUploadPolicy = new UploadPair(UPLOAD_POLICY_NONE, UPLOAD_POLICY_ZERO);
    }

    EventConfigProvider eventConfigProviderLocal;
    // A provider supplied by the caller skips the whole legacy processor, including the required
    // uploadStrategyClass and the header provider.
    if (builder.eventConfigProvider != null) {
      eventConfigProviderLocal = builder.eventConfigProvider;
    }
    else {
      Context appContext = this.appContext;
      // Upload limits default to BatchLimit(50, 50) and fallback limits to BatchLimit(1, 50); the
      // remaining arguments come from the builder or from values resolved above.
      EventConfigProvider eventConfigProvider = new LegacyEventProcessor(appContext,
              com.facebook.infer.annotation.Assertions.assumeNotNull(builder.uploadStrategyClass),
              builder.eventFinishedListener,
              builder.eventLevelListener,
              builder.processorClass,
              builder.eventProcessorClass,
              orDefaultHandlerThreadFactory(builder.handlerFactoryClass),
        new EventUploadConfig(this.crudoThreadPool,
                com.facebook.infer.annotation.Assertions.assumeNotNull(builder.analyticsConfig),
                com.facebook.infer.annotation.Assertions.assumeNotNull(builder.networkConfig),
                sessionProvider,
                builder.networkClient),
                builder.uploadPolicy,
                builder.fallbackUploadPolicy,
                this.crudoThreadPool,
      builder.eventIdGenerator,
              uploadPolicy,
              fallbackUploadPolicy,
                builder.uploadLimits != null ? builder.uploadLimits : new BatchLimit(50,50),
                builder.fallbackLimits != null ? builder.fallbackLimits : new BatchLimit(1, 50),
                this.eventProcessor,
                builder.uploadTrigger,
                builder.uploaderClass,
                this.healthCounterSink.getUploadInterval(),
                this.healthCounterSink.getBatchSize(),
                builder.batchSupportClass,
                healthCounterSink.isCompressionEnabled(),
                this.healthCounterSink.getMaxFileAge(),
                builder.eventProcessorDelegate,
                orDefaultFalcoAcsProvider(builder.falcoAcsProviderClass),
                sessionIdGenerator,
                this.ffdbProvider,
                this.healthCounter,
                this.sessionIdProvider,
                this.healthCounterSink.getEventUploader(),
                this.healthCounterSink.getFallbackUploader(),
                this.healthCounterSink.getUploadScheduler(),
                builder.fallbackEventHandler,
                this.uploadStrategyRef
                );
      // Each new batch's header carries the app and connection the builder was given.
      ((LegacyEventProcessor) eventConfigProvider).setHeaderProvider(headerProvider(builder));

      eventConfigProviderLocal = eventConfigProvider;
    }
    // Sets the final field; the interceptor below reads it, so this line must stay before that
    // construction.
    eventConfigProvider = eventConfigProviderLocal;
    this.eventProcessorHolder = new LoadSheddingInterceptor(
            this.appContext,
            this.eventConfigProvider,
            orDefaultHandlerThreadFactory(builder.handlerFactoryClass),
            this.eventTagger,
            this.dfmTagger,
            this.healthCounter,
            builder.eventLevelListener,
            builder.uploadHook,
            this.eventIdGenerator,
            this.eventProcessor,
            uploadPolicy,
            fallbackUploadPolicy,
            this.healthCounterSink.getTimeout(),
            this.throttler,
            this.healthCounterSink.getRetry(),
            this.healthCounterSink.isLowPower());

    // Built over the interceptor with settings from healthCounterSink; bootstrap must run after
    // all fields it may touch are set.
    this.sessionDelegate = new SessionDelegate(
            this.handlerFactory,
            this.eventProcessorHolder,
            this.healthCounterSink.getSessionSettings(),
            this.healthCounterSink.isEnabled(),
            sessionIdGenerator,
            this.healthCounterSink.getSessionRotation(),
            this.healthCounterSink.getSessionExpiry());
    // Starts the first session and registers the delegate for session changes.
    this.sessionDelegate.bootstrap();
    // Registers a SamplingPolicyRunner on the observable logger only when a processor class was
    // given.
    if (this.processorClass != null) {
      this.handlerFactory.addObserver(new SamplingPolicyRunner(this.processorClass, builder.appContext, this.uploadStrategyRef));
    }
  }

  private static SessionProvider orDefaultSessionProvider(
      final SessionProvider sessionProvider) {
    return (sessionProvider != null) ? sessionProvider : new SessionHolder();
  }

  /** The batch header: app id, version name and code, app name and connection, each if given. */
  private static ParamsProvider headerProvider(final Builder builder) {
    final ReportMetadata app = builder.reportMetadata;
    final ReportLabel appName = builder.reportLabel;
    final ConnectionInfoProvider connection = builder.connectionInfoProvider;
    // The lambda captures the three builder values when the logger is built, so later builder
    // changes do not reach it; with only a connection provider set, the params get just "conn".
    return params -> {
      if (app != null) {
        // Keys do not follow the getter names: app_id comes from getLabel, app_ver from
        // getDescription and build_num from getVersion.
        params.put("app_id", app.getLabel()).put("app_ver", app.getDescription());
        params.put("build_num", app.getVersion());
      }
      if (appName != null) {
        params.put("app_name", appName.getTitle());
      }
      if (connection != null) {
        params.put("conn", connection.getConnectionInfo());
      }
    };
  }

  private static Class<? extends FalcoAcsProvider> orDefaultFalcoAcsProvider(
      final Class<? extends FalcoAcsProvider> falcoAcsProviderClass) {
    return (falcoAcsProviderClass != null) ? falcoAcsProviderClass : DefaultFalcoAcsProvider.class;
  }

  /**
   * Falls back to the SessionIdGenerator instance from getInstance, built from the logger's
   * observable logger and the config's enabled flag.
   */
  private static Analytics2SessionIdGenerator orDefaultSessionIdGenerator(
      final Analytics2SessionIdGenerator sessionIdGenerator,
      final ObservableLogger observableLogger,
      boolean isCollectingHealthCounters) {
    return (sessionIdGenerator != null) ? sessionIdGenerator : SessionIdGenerator.getInstance(
            observableLogger,
        isCollectingHealthCounters);
  }

  private static EventNameFilter orDefaultEventNameFilter(final EventNameFilter eventNameFilter) {
    return (eventNameFilter != null) ? eventNameFilter : new NoOpEventNameFilter();
  }

  private static EventProcessorConfig orDefaultEventProcessorConfig(final EventProcessorConfig eventProcessorConfig) {
    return (eventProcessorConfig != null) ? eventProcessorConfig : new NoOpEventProcessorConfig();
  }

  private static ProcessorCache orDefaultCounterStore(final ProcessorCache batchProcessor) {
    return (batchProcessor != null) ? batchProcessor : new InMemoryCounterStore();
  }

  private static LoggerConfig orDefaultHealthCounterSink(final LoggerConfig healthCounterSink) {
    return (healthCounterSink != null) ? healthCounterSink : new DefaultLoggerConfig();
  }

  private static androidx.core.util.Pools.Pool<Event> orDefaultEventPool(final androidx.core.util.Pools.Pool<Event> eventPool) {
    // A six-slot synchronized pool: acquire returns null when it is empty, and obtainEvent then
    // allocates a new Event.
    return (eventPool != null) ? eventPool : new androidx.core.util.Pools.SynchronizedPool<Event>(6);
  }

  private static Class<? extends HandlerThreadFactory> orDefaultHandlerThreadFactory(
      final Class<? extends HandlerThreadFactory> handlerThreadFactory) {
    return (handlerThreadFactory != null) ? handlerThreadFactory : DefaultHandlerThreadFactory.class;
  }

  private HealthCounter orDefaultHealthCounter(
        final HealthCounter healthCounter) {
    return (healthCounter != null) ? healthCounter : new DefaultHealthCounter();
  }

  private Provider<FfdbClient> orDefaultFFDBProvider(
      final Provider<FfdbClient> ffdbProvider) {
    // As a Provider, DefaultFFDBProvider::new builds a new instance on every get(), so each
    // hasFfdbSession call creates one.
    return (ffdbProvider != null) ? ffdbProvider :
            DefaultFFDBProvider::new;
  }


  /**
   * Collects configuration for the logger constructor. Each setter stores its value as given and
   * returns the builder for chaining, and nulls are resolved to defaults in the constructor.
   */
  public static final class Builder {
    final Context appContext;
    EventIdGenerator eventIdGenerator;
    SamplingConfigSource sessionIdProvider;
    SessionEventProvider sessionEventProvider;
    EventSink eventSink;
    ObservableLogger handlerFactory;
    Class<? extends SamplingPolicyService> processorClass;
    Class<? extends EventProcessor> eventProcessorClass;
    Class<? extends HandlerThreadFactory> handlerFactoryClass;

    Class<? extends UploadJobService> uploaderClass;
    Class<? extends Uploader> uploadStrategyClass;

    Class<? extends BatchSupport> batchSupportClass;
    private Class<? extends FalcoAcsProvider> falcoAcsProviderClass;

    UploadPolicy uploadPolicy;
    UploadPolicy fallbackUploadPolicy;

    UploadTrigger uploadTrigger;
    SessionProvider sessionProvider;

    Analytics2SessionIdGenerator sessionIdGenerator;
    EventProcessorDelegate eventProcessorDelegate;
    UploadHook uploadHook;
    AnalyticsConfig analyticsConfig;
    NetworkConfig networkConfig;
    NetworkClient networkClient;
    BatchingConfig batchingConfig;
    UploadConfig uploadConfig;
    DfmTagger dfmTagger;
    EventConfigProvider eventConfigProvider;
    EventConfigProvider fallbackEventHandler;
    HealthCounter healthCounter;
    EventBlacklist eventFilter;
    Class<? extends JobService> jobServiceClass;
    Provider<FfdbClient> ffdbProvider;
    EventTagger eventTagger;
    EventStateListener eventFinishedListener;
    EventStateListener eventLevelListener;
    StreamingConfig uploadTask;
    UploadStatusProvider samplingCounter;
    StartupStateProvider throttler;
    EventNameFilter throttleFilter;
    EventProcessorConfig eventProcessor;
    ProcessorCache batchProcessor;
    /**
     * Starts empty, which keeps countDfmAction from reporting any event.
     */
    Set<String> allowedEvents = Collections.emptySet();
    LoggerConfig healthCounterSink;
    androidx.core.util.Pools.Pool<Event> eventPool;
    RetryPolicy uploadRetryPolicy;
    RetryPolicy fallbackRetryPolicy;

    UploadLimits uploadLimits;
    UploadLimits fallbackLimits;

    UploadStrategy uploadStrategyRef;

    ReportMetadata reportMetadata;
    ReportLabel reportLabel;
    LoggerFilter loggerFilter;
    Sampler sampler;
    ConnectionInfoProvider connectionInfoProvider;

    /**
     * Keeps the application context rather than the given one and rejects null with
     * IllegalArgumentException.
     */
    public Builder(final Context context) {
      if (context == null) {
        throw new IllegalArgumentException("context");
      }
      this.appContext = context.getApplicationContext();
    }

    public Builder setEventBlacklist(final EventBlacklist blacklist) {
      this.eventFilter = blacklist;
      return this;
    }

    /**
     * Required: the constructor treats eventIdGenerator as non-null.
     */
    public Builder withEventIdGenerator(final EventIdGenerator eventIdGenerator) {
      this.eventIdGenerator = eventIdGenerator;
      return this;
    }

    /**
     * Sets uploadStrategyClass, which is required when the legacy processor is built;
     * uploaderClass is a separate field.
     */
    public Builder withUploaderClass(final Class<? extends Uploader> uploadStrategy) {
      this.uploadStrategyClass = uploadStrategy;
      return this;
    }

    /**
     * Required: the constructor treats analyticsConfig as non-null.
     */
    public Builder setAnalyticsConfig(final AnalyticsConfig analyticsConfig) {
      this.analyticsConfig = analyticsConfig;
      return this;
    }

    /**
     * Required: the constructor treats networkConfig as non-null.
     */
    public Builder setNetworkConfig(final NetworkConfig networkConfig) {
      this.networkConfig = networkConfig;
      return this;
    }

    /**
     * Sets the event sink.
     */
    public Builder setEventSink(final EventSink eventSink) {
      this.eventSink = eventSink;
      return this;
    }

    /**
     * Sets the observable logger.
     */
    public Builder withConfigManager(final ObservableLogger handlerFactory) {
      this.handlerFactory = handlerFactory;
      return this;
    }

    /**
     * Sets the event finished listener.
     */
    public Builder withListeners(final EventStateListener eventFinishedListener) {
      this.eventFinishedListener = eventFinishedListener;
      return this;
    }

    /**
     * Sets the event level listener.
     */
    public Builder withExtraListeners(final EventStateListener eventLevelListener) {
      this.eventLevelListener = eventLevelListener;
      return this;
    }

    /**
     * Sets the {@link SamplingConfigSource} to use.
     */
    public Builder withSamplingConfigSource(final SamplingConfigSource sessionIdProvider) {
      this.sessionIdProvider = sessionIdProvider;
      return this;
    }

    public Builder setSessionEventProvider(final SessionEventProvider sessionEventProvider) {
      this.sessionEventProvider = sessionEventProvider;
      return this;
    }

    public Builder withHandlerThreadFactoryClass(final Class<? extends HandlerThreadFactory> handlerFactoryClass) {
      this.handlerFactoryClass = handlerFactoryClass;
      return this;
    }

    public Builder withReportMetadata(final ReportMetadata reportMetadata) {
      this.reportMetadata = reportMetadata;
      return this;
    }

    public Builder withReportLabel(final ReportLabel reportLabel) {
      this.reportLabel = reportLabel;
      return this;
    }

    public Builder withLoggerFilter(final LoggerFilter loggerFilter) {
      this.loggerFilter = loggerFilter;
      return this;
    }

    public Builder withSampler(final Sampler sampler) {
      this.sampler = sampler;
      return this;
    }

    /**
     * The header provider reads connection info each time it fills a batch header, not when the
     * logger is built.
     */
    public Builder withNetworkInfoProvider(final ConnectionInfoProvider connectionInfoProvider) {
      this.connectionInfoProvider = connectionInfoProvider;
      return this;
    }

    /**
     * Creates a new Analytics2Logger from this builder.
     */
    public Analytics2Logger build() {
      // Construction can schedule an upload job and bootstraps the first session, so build does
      // more than allocate.
      return new Analytics2Logger(this);
    }
  }

  /**
   * Runs the filtered path and passes eventMetadata.category as the event's marker.
   */
  @Deprecated
  public Event logEvent(final EventMetadata eventMetadata) {
    return logEventInternal(
            eventMetadata.category,
            eventMetadata.name,
            eventMetadata.logType,
            eventMetadata.sampled);
  }

  /**
   * Runs the filtered path with no marker.
   */
  @Deprecated
  public Event logEvent(
      final String eventName,
      final EventLogType logType,
      final boolean isSessionless) {
    return logEventInternal(null, eventName, logType, isSessionless);
  }

    /**
     * Filtered logging path: generates an id, counts the event as logged, runs the filters in
     * order, then obtains, tags and startup-tags the event.
     */
    @SuppressLint({
            "WallClockDetector",
            "BadMethodUse-java.lang.System.currentTimeMillis"})
    private Event logEventInternal(
            final String marker,
            final String eventName,
            final EventLogType logType,
            final boolean isSessionless) {
      // generateSessionId draws a fresh random UUID, so two events logged here never share this id
      // through state kept by the logger.
      final String currSessionId = this.generateSessionId();

      final long nowMillis = System.currentTimeMillis();
      countEvent("event.logged", eventName, currSessionId, 1);
      countDfmAction(DfmHealthCounterUtil.DfmAction.LOGGED, eventName, nowMillis, "event.logged");

      // Each drop branch counts the event under its reason, reports a DROPPED DFM action with the
      // same reason and returns the shared droppedEvent; the order is blacklist, sampling,
      // throttle, so each event has at most one drop reason.
      if (this.isBlacklisted(eventName)) {
        countEvent(
            "event.filters.blacklisting",
            eventName,
            currSessionId,
            1);
        countDfmAction(DfmHealthCounterUtil.DfmAction.DROPPED, eventName, nowMillis, "event.filters.blacklisting");
        return droppedEvent;
      }

      SamplingResult samplingResult =
          eventConfigProvider.sample(eventName);

      // Drop events that are sampled out.
      if (!samplingResult.isAllowed()) {
        countEvent(
                "event.filters.sampling",
                eventName,
                currSessionId,
                1);
        countDfmAction(DfmHealthCounterUtil.DfmAction.DROPPED, eventName, nowMillis, "event.filters.sampling");
        return droppedEvent;
      }

      if (throttleFilter.accepts(eventName)) {
        countEvent("event.filters.throttling", eventName, currSessionId, 1);
        countDfmAction(DfmHealthCounterUtil.DfmAction.DROPPED, eventName, nowMillis, "event.filters.throttling");
        return droppedEvent;
      }

      // The one sampling result serves both init and the tags, so sample runs once for each event
      // that passes.
      final Event event = obtainEvent(marker, eventName, logType, isSessionless, currSessionId, samplingResult);
      applySamplingTags(event, samplingResult);

      tagIfNeeded(event);

      return event;
    }

  /**
   * Keeps no state between calls; both logEventInternal paths use it when no id is given.
   */
  private String generateSessionId() {
    return com.facebook.common.f.SafeUUIDGenerator.randomUUID().toString();
  }

  /**
   * A null or empty FFDB session id counts as no session.
   */
  private boolean hasFfdbSession() {
    String ffdbSessionId = this.ffdbProvider.get().getFfdbSessionId();
    return ffdbSessionId != null && !ffdbSessionId.isEmpty();
  }

private void tagIfNeeded(Event event) {
    // The field is read once into a local so the null check and isEnabled act on the same
    // provider.
    StartupStateProvider startupState = throttler;
    if (startupState != null && startupState.isEnabled()) {
      EventTagManager.addIsEventLoggedDuringStartup(event);
    }
  }

  /**
   * Sets the sampling result's tags, then adds one flag tag per true flag; for example, a
   * downloaded policy that lacks the event adds only the has-downloaded flag.
   */
  private static void applySamplingTags(Event event, SamplingResult sampling) {
    event.setTags(sampling.getTags());
    if (sampling.hasDownloadedSamplingPolicy()) {
      EventTagManager.addHasDownloadedSamplingPolicy(event);
    }
    if (sampling.isEventInDownloadedSamplingConfig()) {
      EventTagManager.addIsEventInDownloadedSamplingConfig(event);
    }
    if (sampling.isEventInSessionlessSamplingConfig()) {
      EventTagManager.addIsEventInSessionlessSamplingConfig(event);
    }
  }

  private boolean isBlacklisted(String eventName) {
    // The local copy makes the null check and the call act on the same filter even if the field
    // changes in between.
    EventBlacklist blacklist = this.eventFilter;
    if (blacklist == null) {
      return false;
    }

    return blacklist.isBlacklisted(eventName);
  }

  /**
   * Returns Long.MAX_VALUE when no status provider is set.
   */
  long getLastUploadTime() {
    UploadStatusProvider samplingStatus =
        this.samplingCounter;

    if (samplingStatus == null) {
      return Long.MAX_VALUE;
    }

    return samplingStatus.getLastUploadTimeMillis();
  }

  /**
   * Returns false when no status provider is set.
   */
  boolean isUploadPending() {
    UploadStatusProvider samplingStatus =
        this.samplingCounter;

    if (samplingStatus == null) {
      return false;
    }

    return samplingStatus.isUploadPending();
  }

  /**
   * Samples the name itself and logs it as CLIENT_EVENT; here the result only becomes tags, and no
   * filter drops the event.
   */
  public Event logClientEvent(
      String eventName,
      final boolean isSessionless) {
    final SamplingResult samplingResult = this.eventConfigProvider
        .sample(eventName);
    return logEvent(
            eventName,
            EventLogType.CLIENT_EVENT,
            isSessionless,
            samplingResult);
  }

  /**
   * Takes the caller's sampling result and passes a null sessionKey, so a fresh UUID is drawn.
   */
  public Event logEvent(
          final String eventName,
          final EventLogType logType,
          final boolean isSessionLess,
          final SamplingResult samplingResult) {
    return logEventInternal(eventName, logType, isSessionLess, samplingResult, null);
  }

  /**
   * Unfiltered path: counts the event as logged with a DFM LOGGED action, then obtains and tags
   * it; a non-null sessionKey is used instead of a generated id.
   */
  @SuppressLint({
          "WallClockDetector",
          "BadMethodUse-java.lang.System.currentTimeMillis"})
  private Event logEventInternal(
          final String eventName,
          final EventLogType logType,
          final boolean isSessionless,
          final SamplingResult samplingResult,
          String sessionKey) {
    final String markerSessionId;
    if (sessionKey != null) {
      markerSessionId = sessionKey;
    } else {
      markerSessionId = this.generateSessionId();
    }

    countEvent("event.logged", eventName, markerSessionId, 1);
    countDfmAction(DfmHealthCounterUtil.DfmAction.LOGGED, eventName, System.currentTimeMillis(), "event.logged");

    final Event event = obtainEvent(
        null,
        eventName,
        logType,
        isSessionless,
        markerSessionId,
        samplingResult);
    event.reset();
    applySamplingTags(event, samplingResult);
    return event;
  }

  /**
   * Counts only while the health counter is enabled; every call site here passes an amount of 1.
   */
  private void countEvent(String healthCounter, String eventName, String sessionId, long amount) {
    if (this.healthCounter.isEnabled()) {
      this.healthCounter.getSink().count(healthCounter, eventName, sessionId, amount, false);
    }
  }

  /**
   * All four conditions must hold; an empty allowedEvents, the builder default, stops reporting
   * whatever the other conditions are.
   */
  private void countDfmAction(DfmHealthCounterUtil.DfmAction action, String eventName, long nowMillis, String reason) {
    if (this.healthCounter.isEnabled()
            && this.eventConfigProvider.isSamplingEnabled()
            && !this.allowedEvents.isEmpty()
            && this.allowedEvents.contains(eventName)) {
      DfmHealthCounterUtil.Companion.reportDfmAction(this.healthCounter.getSink(), action, eventName, nowMillis, reason);
    }
  }

  private Event obtainEvent(
      String marker,
      String eventName,
      final EventLogType logType,
      final boolean isSessionless,
      final String markerSessionId,
      final SamplingResult samplingResult) {
    // acquire returns null when the pool holds no released Event, for example before any event has
    // been released.
    Event event = eventPool.acquire();
    if (event == null) {
      event = new Event();
    }
    event.init(
        this,
        marker,
        eventName,
        logType,
        isSessionless || this.hasFfdbSession(),
        markerSessionId,
        samplingResult);
    return event;
  }
}
