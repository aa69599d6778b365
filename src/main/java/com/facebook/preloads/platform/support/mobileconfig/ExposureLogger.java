/*
 * Records a config exposure event through the structured logger. The event goes on the
 * high-priority channel when verbose is set and on the default channel otherwise.
 */
package com.facebook.preloads.platform.support.mobileconfig;

import android.annotation.SuppressLint;

import com.facebook.analytics.channel.AnalyticsChannel;
import com.facebook.analytics.structuredlogger.base.LoggerFactory;
import com.facebook.analytics.structuredlogger.events.MobileConfigExposureLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ExposureLogger {
    private final InjectProvider<LoggerFactory> loggerProvider = InjectorRegistry.getProvider(BindingIds.STRUCTURED_LOGGER);

    public static final ExposureLogger createInstance(int unused, InjectionContext unused2, Object unused3) {
        return new ExposureLogger();
    }

    /**
     * The lint suppression covers toUpperCase, which uses the device's default locale.
     */
    @SuppressLint({"DefaultLocale"})
    public void logExposure(String metadata, boolean verbose) {
        MobileConfigExposureLog log = MobileConfigExposureLog.Factory.create(this.loggerProvider.get(), verbose ? AnalyticsChannel.HIGH_PRIORITY : AnalyticsChannel.DEFAULT);
        // The fields are filled and the event sent only when shouldLog allows it, so the device id
        // lookup is skipped otherwise.
        if (log.shouldLog()) {
            // The injected device id is upper-cased, the unit type is fixed at 1, and the caller's
            // metadata becomes the logging id.
            log.setDeviceId(((String) InjectorRegistry.getById(BindingIds.DEVICE_ID)).toUpperCase()).setLogEvent("exposure").setUnitType(Long.valueOf(1L)).setLoggingId(metadata).log();
        }
    }
}
