/*
 * Construction only stores settings, points the LegacyUploader for the context at the app's
 * uploader class, and schedules the upload job service when one is given; nothing else is built
 * yet. Every callback except the two sampling ones goes through processor(). On its first call,
 * processor() builds the background thread, upload policy, logger config, BatchSessionFactory and
 * EventProcessor under the instance lock, then forwards the call. Sampling is decided here from
 * the config source and never reaches the processor.
 */
package com.facebook.analytics2.logger.legacy.eventprocessor;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Process;

import com.facebook.analytics2.config.DefaultLoggerConfig;
import com.facebook.analytics2.fabric.handler.EventConfigProvider;
import com.facebook.analytics2.fabric.handler.EventRecord;
import com.facebook.analytics2.healthcounter.HealthCounter;
import com.facebook.analytics2.logger.interfaces.Analytics2SessionIdGenerator;
import com.facebook.analytics2.logger.interfaces.EventIdGenerator;
import com.facebook.analytics2.logger.interfaces.EventUploadConfig;
import com.facebook.analytics2.logger.interfaces.FalcoAcsProvider;
import com.facebook.analytics2.logger.interfaces.HandlerThreadFactory;
import com.facebook.analytics2.logger.interfaces.ParamsProvider;
import com.facebook.analytics2.logger.interfaces.UploadLimits;
import com.facebook.analytics2.logger.interfaces.UploadTrigger;
import com.facebook.analytics2.logger.legacy.batchsupport.BatchSupport;
import com.facebook.analytics2.logger.legacy.batchsupport.EventStoreConfig;
import com.facebook.analytics2.logger.legacy.uploader.DefaultUploadServiceType;
import com.facebook.analytics2.logger.legacy.uploader.LegacyUploader;
import com.facebook.analytics2.logger.legacy.uploader.RetryPolicy;
import com.facebook.analytics2.logger.legacy.uploader.UploadFileFactory;
import com.facebook.analytics2.logger.legacy.uploader.UploadJobService;
import com.facebook.analytics2.logger.legacy.uploader.UploadPolicy;
import com.facebook.analytics2.logger.legacy.uploader.UploadScheduler;
import com.facebook.analytics2.logger.listener.EventStateListener;
import com.facebook.analytics2.session.BatchSession;
import com.facebook.analytics2.session.UserIdentity;
import com.facebook.analytics2.uploader.UploadStrategy;
import com.facebook.analytics2.uploader.Uploader;
import com.facebook.crudolib.params.ParamsCollectionPool;
import com.facebook.crudolib.params.ParamsPool;
import com.facebook.ffdb.api.FfdbClient;
import com.facebook.sampling.SamplingPolicyService;
import com.facebook.sampling.SamplingResult;
import com.facebook.streaming.SamplingConfigSource;

import java.util.concurrent.TimeUnit;

import javax.inject.Provider;

/**
 * The logger's event handler when the app gives none: samples by the app's sampling config source
 * and runs events through an EventProcessor on its own handler thread into batch files of one
 * store, uploaded by the upload job service with the app's uploader class. The processor is made
 * on first use. Settings for modes this processor does not offer (custom processors and batch
 * support, fabric and fallback handlers, fallback uploads, claims and FFDB) are accepted and unused.
 */
public class LegacyEventProcessor implements EventConfigProvider {
  /** The upload job id of this processor's store. */
  static final int UPLOAD_JOB_ID = 0x0a11;
  /**
   * Passed to BatchSessionFactory both on its own and inside the EventStoreConfig, so the two
   * names always agree.
   */
  private static final String STORE_NAME = "main";
  /** How long an "upload now" may wait for more events. */
  private static final long UPLOAD_NOW_DELAY_MS = TimeUnit.SECONDS.toMillis(10);

  /**
   * Kept for the thread factory's constructor and for BatchSessionFactory.
   */
  private final Context context;
  private final EventStateListener primaryListener;
  private final EventStateListener secondaryListener;
  /**
   * A class, not an instance; processor() creates the factory reflectively.
   */
  private final Class<? extends HandlerThreadFactory> handlerThreadFactoryClass;
  /**
   * May be null; processor() then builds a policy from uploadIntervalMs and maxFileAgeMs, which
   * are read only at that point.
   */
  private final UploadPolicy uploadPolicy;
  /**
   * Only its hard limit is read, when the processor is built, and it must be non-null then.
   */
  private final UploadLimits uploadLimits;
  private final EventProcessorConfig processorConfig;
  private final long uploadIntervalMs;
  private final long maxFileAgeMs;
  private final Analytics2SessionIdGenerator sessionIdGenerator;
  private final HealthCounter healthCounter;
  private final SamplingConfigSource samplingConfigSource;
  /**
   * Not final: set after construction and read once, when processor() builds the config.
   */
  private ParamsProvider headerProvider;
  /**
   * Null until the first callback; only processor() reads or writes it, under the instance lock.
   */
  private EventProcessor processor;

  public LegacyEventProcessor(
      Context context,
      Class<? extends Uploader> uploaderClass,
      EventStateListener primaryListener,
      EventStateListener secondaryListener,
      Class<? extends SamplingPolicyService> samplingPolicyServiceClass,
      Class<? extends com.facebook.analytics2.logger.interfaces.EventProcessor> eventProcessorClass,
      Class<? extends HandlerThreadFactory> handlerThreadFactoryClass,
      EventUploadConfig uploadConfig,
      UploadPolicy uploadPolicy,
      UploadPolicy fallbackUploadPolicy,
      ParamsPool paramsPool,
      EventIdGenerator eventIdGenerator,
      RetryPolicy retryPolicy,
      RetryPolicy fallbackRetryPolicy,
      UploadLimits uploadLimits,
      UploadLimits fallbackLimits,
      EventProcessorConfig processorConfig,
      UploadTrigger uploadTrigger,
      Class<? extends UploadJobService> uploadJobServiceClass,
      long uploadIntervalMs,
      int batchSize,
      Class<? extends BatchSupport> batchSupportClass,
      boolean compressionEnabled,
      long maxFileAgeMs,
      EventProcessorDelegate eventProcessorDelegate,
      Class<? extends FalcoAcsProvider> falcoAcsProviderClass,
      Analytics2SessionIdGenerator sessionIdGenerator,
      Provider<FfdbClient> ffdbProvider,
      HealthCounter healthCounter,
      SamplingConfigSource samplingConfigSource,
      RetryPolicy eventUploader,
      RetryPolicy fallbackUploader,
      UploadScheduler uploadScheduler,
      EventConfigProvider fallbackEventHandler,
      UploadStrategy uploadStrategy) {
    this.context = context;
    this.primaryListener = primaryListener;
    this.secondaryListener = secondaryListener;
    this.handlerThreadFactoryClass = handlerThreadFactoryClass;
    this.uploadPolicy = uploadPolicy;
    this.uploadLimits = uploadLimits;
    this.processorConfig = processorConfig;
    this.uploadIntervalMs = uploadIntervalMs;
    this.maxFileAgeMs = maxFileAgeMs;
    this.sessionIdGenerator = sessionIdGenerator;
    this.healthCounter = healthCounter;
    this.samplingConfigSource = samplingConfigSource;
    // Happens at construction, so the uploader knows the app's uploader class before any batch
    // exists.
    LegacyUploader.getInstance(context).setUploaderClass(uploaderClass);
    // Without a job service class, nothing is scheduled.
    if (uploadJobServiceClass != null) {
      UploadScheduler.getInstance(context).schedule(context, uploadJobServiceClass);
    }
  }

  /** What each new batch's header holds; set before the first event. */
  public synchronized void setHeaderProvider(ParamsProvider headerProvider) {
    // Shares the lock with processor(), so it cannot interleave with the first build; a value set
    // after the first callback never reaches the processor.
    this.headerProvider = headerProvider;
  }

  /** Allowed unless the app's sampling config source turns the event off. */
  @Override
  public SamplingResult sample(String eventName) {
    // A null source means every event is allowed; otherwise the source's config for that name
    // decides.
    boolean allowed =
        samplingConfigSource == null
            || samplingConfigSource.getSamplingConfig(eventName).isEnabled();
    return new SamplingResult(allowed, 0L, false, false, false);
  }

  @Override
  public boolean isSamplingEnabled() {
    // True only when a source exists, matching the null check in sample.
    return samplingConfigSource != null;
  }

  @Override
  public void flush() {
    // Like the other callbacks, this builds the processor if needed, so a flush before any event
    // still starts the thread.
    processor().flush();
  }

  @Override
  public void onSessionChanged(BatchSession session) {
    processor().onSessionChanged(session);
  }

  @Override
  public void onIdentityChanged(UserIdentity identity) {
    processor().onIdentityChanged(identity);
  }

  @Override
  public void onEvent(EventRecord eventRecord) {
    processor().onEvent(eventRecord);
  }

  @Override
  public void onEventDropped(EventRecord eventRecord) {
    processor().onEventDropped(eventRecord);
  }

  /**
   * Synchronized so that concurrent first calls create exactly one thread and one processor; later
   * calls just return it.
   */
  private synchronized EventProcessor processor() {
    if (processor == null) {
      // If the factory cannot be made, the exception leaves with processor still null, and the
      // next callback tries again.
      HandlerThread thread =
          newThreadFactory().createHandlerThread("Analytics2-EventProcessor", Process.THREAD_PRIORITY_BACKGROUND);
      // Factories may return a started thread, as DefaultHandlerThreadFactory does, or an
      // unstarted one. Starting only a NEW thread avoids the IllegalThreadStateException that a
      // second start would throw.
      if (thread.getState() == Thread.State.NEW) {
        thread.start();
      }
      UploadPolicy policy =
          uploadPolicy != null ? uploadPolicy : UploadPolicy.forInterval(uploadIntervalMs, maxFileAgeMs);
      // Copied to a final local for the anonymous config below; this snapshot is the only header
      // provider that config ever returns.
      final ParamsProvider header = headerProvider;
      // Overrides only the header provider; every other setting is DefaultLoggerConfig's own.
      DefaultLoggerConfig loggerConfig =
          new DefaultLoggerConfig() {
            @Override
            public ParamsProvider getHeaderProvider() {
              return header;
            }
          };
      // One factory for the single store, given the fixed job id and store name, the upload-now
      // delay and the hard limit.
      BatchSessionFactory sessions =
          new BatchSessionFactory(
              context,
              UPLOAD_JOB_ID,
              STORE_NAME,
              loggerConfig,
              new EventStoreConfig(STORE_NAME, null),
              new ParamsCollectionPool(),
              new UploadFileFactory(),
              DefaultUploadServiceType.class,
              policy,
              processorConfig,
              true,
              UPLOAD_NOW_DELAY_MS,
              uploadLimits.getHardLimit(),
              null,
              sessionIdGenerator,
              healthCounter);
      // Built after the thread is running, with the same loggerConfig, processor config, health
      // counter and policy as the factory.
      processor =
          new EventProcessor(
              thread,
              primaryListener,
              secondaryListener,
              sessions,
              null,
              loggerConfig,
              processorConfig,
              healthCounter,
              policy,
              null);
    }
    return processor;
  }

  private HandlerThreadFactory newThreadFactory() {
    try {
      // getConstructor finds only a public constructor taking a Context, so factory classes need
      // one, as DefaultHandlerThreadFactory has.
      return handlerThreadFactoryClass.getConstructor(Context.class).newInstance(context);
    } catch (ReflectiveOperationException e) {
      // Reflective failures, a throwing constructor included, become an unchecked
      // IllegalStateException naming the class.
      throw new IllegalStateException("Cannot create " + handlerThreadFactoryClass, e);
    }
  }
}
