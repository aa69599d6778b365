/*
 * Supplies analytics objects to the injection framework. Each static provide method ignores its
 * container, context and argument and delegates to a package-level create method. The central
 * create method assembles an Analytics2Logger from bound collaborators: event listeners, report
 * label and metadata, event id generator, sampler, sampling config, network info, logger filter
 * and config manager. It also passes in this package's uploader and handler thread factory
 * classes. The other create methods either build small fixed objects or fetch instances already
 * bound by id.
 */
package com.facebook.preloads.platform.support.analytics;

import android.annotation.SuppressLint;
import android.app.Application;

import com.common.app.context.AppContextProvider;
import com.facebook.analytics.channel.ChannelLoggerFactory;
import com.facebook.analytics.structuredlogger.base.LoggerFactory;
import com.facebook.analytics2.logger.AppInfoProvider;
import com.facebook.analytics2.logger.Analytics2Logger;
import com.facebook.analytics2.logger.listener.CompositeEventListener;
import com.facebook.analytics2.logger.listener.EventStateListener;
import com.facebook.analytics2.logger.interfaces.EventIdGenerator;
import com.facebook.analytics2.logger.interfaces.Sampler;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.preloads.platform.common.appconfig.AppConfig;
import com.facebook.report.api.ReportLabel;
import com.facebook.report.api.ReportMetadata;
import com.facebook.streaming.SamplingConfigSource;

import java.util.Set;

@Nullsafe(Nullsafe.Mode.LOCAL)
@SuppressLint("ProviderUsage")
public abstract class AnalyticsModule {


    public static final CompositeLoggerFilter provideCompositeFilter(int _container, InjectionContext _context, Object _arg) {
        return createCompositeFilter();
    }

    public static final LoggerFactory provideStructuredLogger(int _container, InjectionContext _context, Object _arg) {
        return createCachedStructuredLogger();
    }

    public static final LoggerFactory provideCachedStructuredLogger(int _container, InjectionContext _context, Object _arg) {
        return createStructuredLogger();
    }

    public static final Analytics2Logger provideAnalyticsLogger(int _container, InjectionContext _context, Object _arg) {
        return createAnalyticsLogger();
    }

    public static final EventIdGenerator provideDisabledChecker(int _container, InjectionContext _context, Object _arg) {
        return createDisabledChecker();
    }

    public static final ReportMetadata provideLoggerConfig(int _container, InjectionContext _context, Object _arg) {
        return createLoggerConfig();
    }

    public static final ReportLabel provideStringSupplier(int _container, InjectionContext _context, Object _arg) {
        return createStringSupplier();
    }

    public static final Sampler provideDisabledSampler(int _container, InjectionContext _context, Object _arg) {
        return createDisabledSampler();
    }

    /**
     * Returns a new sampler whose isEnabled result is fixed at false.
     */
    static Sampler createDisabledSampler() {
        return new DisabledSampler();
    }

    /**
     * The application name provider is handed over unresolved, so StringSupplier reads the name
     * from it each time getTitle is called.
     */
    static ReportLabel createStringSupplier() {
        InjectProvider<String> applicationNameProvider = InjectorRegistry.getProvider(
                BindingIds.APPLICATION_NAME);
        return new StringSupplier(applicationNameProvider);
    }

    /**
     * Combines the application with the identifier from the bound AppConfig, and
     * AppInfoProvider.create turns them into the report metadata.
     */
    static ReportMetadata createLoggerConfig() {
        Application application = AppContextProvider.getApplication();
        AppConfig appConfig = Ultralight.get(BindingIds.APP_CONFIG);
        return AppInfoProvider.create(application, appConfig.getAppIdentifier());
    }

    /**
     * Returns a new event id generator whose isEnabled result is fixed at false.
     */
    static EventIdGenerator createDisabledChecker() {
        return new DisabledChecker();
    }

    static Analytics2Logger createAnalyticsLogger() {
        Application application = AppContextProvider.getApplication();
        // Both listener sets are fetched with a null second argument. Their members are copied
        // below into two separate composite listeners, so the builder receives one listener object
        // per set.
        Set<EventStateListener> eventListeners = Ultralight.getSet(BindingIds.EVENT_LISTENERS, null);
        Set<EventStateListener> extraEventListeners = Ultralight.getSet(BindingIds.EXTRA_EVENT_LISTENERS, null);
        // The config manager is fetched by id through InjectorRegistry, while the other
        // collaborators come through Ultralight.
        ConfigManager configManager = InjectorRegistry.getById(BindingIds.CONFIG_MANAGER);
        ReportLabel reportLabelSupplier = Ultralight.get(BindingIds.REPORT_LABEL);
        ReportMetadata reportMetadataFactory = Ultralight.get(BindingIds.REPORT_METADATA);
        EventIdGenerator disabledChecker = Ultralight.get(BindingIds.EVENT_ID_GENERATOR);
        Sampler disabledSampler = Ultralight.get(BindingIds.SAMPLER);
        SamplingConfigSource samplingConfigSource = Ultralight.get(BindingIds.SAMPLING_CONFIG_SOURCE);
        NetworkInfoProvider networkInfoProvider = Ultralight.get(BindingIds.NETWORK_INFO_PROVIDER);
        CompositeLoggerFilter compositeLoggerFilter = Ultralight.get(BindingIds.LOGGER_FILTER);
        CompositeEventListener eventListener = new CompositeEventListener();
        for (EventStateListener listener : eventListeners) {
            eventListener.addListener(listener);
        }
        CompositeEventListener extraEventListener = new CompositeEventListener();
        for (EventStateListener listener : extraEventListeners) {
            extraEventListener.addListener(listener);
        }
        // The uploader and the handler thread factory are passed as classes, not instances, so
        // they are instantiated inside the logger library rather than here; both classes expose a
        // constructor taking a Context.
        return new Analytics2Logger.Builder(application)
                .withListeners(eventListener)
                .withExtraListeners(extraEventListener)
                .withReportMetadata(reportMetadataFactory)
                .withReportLabel(reportLabelSupplier)
                .withEventIdGenerator(disabledChecker)
                .withLoggerFilter(compositeLoggerFilter)
                .withSampler(disabledSampler)
                .withSamplingConfigSource(samplingConfigSource)
                .withConfigManager(configManager)
                .withUploaderClass(OxpAnalyticsUploader.class)
                .withNetworkInfoProvider(networkInfoProvider)
                .withHandlerThreadFactoryClass(Analytics2HandlerThreadFactory.class)
                .build();
    }

    /**
     * Wraps the logger bound to the ANALYTICS2_LOGGER id in a ChannelLoggerFactory; each call
     * creates a new factory.
     */
    static LoggerFactory createStructuredLogger() {
        Analytics2Logger logger = InjectorRegistry.getById(BindingIds.ANALYTICS2_LOGGER);
        return new ChannelLoggerFactory(logger);
    }

    /**
     * Returns the instance already bound to the channel logger factory id instead of building one.
     */
    static LoggerFactory createCachedStructuredLogger() {
        return InjectorRegistry.getById(BindingIds.CHANNEL_LOGGER_FACTORY);
    }

    /**
     * Returns the instance bound to the composite logger filter id.
     */
    static CompositeLoggerFilter createCompositeFilter() {
        return Ultralight.get(BindingIds.COMPOSITE_LOGGER_FILTER);
    }

}
