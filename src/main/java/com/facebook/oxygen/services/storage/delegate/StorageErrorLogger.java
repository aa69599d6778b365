/*
 * Records storage errors as structured log events, but only when the event is sampled. Each event
 * carries the platform version code and name, the error kind, a free-text message, and the device
 * brand, manufacturer and model. The storage provider delegate calls log when a query has a bad
 * projection or finds no stored value.
 */
package com.facebook.oxygen.services.storage.delegate;

import android.os.Build;

import com.facebook.analytics.structuredlogger.base.LoggerFactory;
import com.facebook.analytics.structuredlogger.events.ChainedFieldLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.preloads.platform.common.info.PlatformInfoProvider;

/**
 * Logs storage errors through the structured logger
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class StorageErrorLogger {
  /**
   * Error kinds accepted by log; each holds the string written to the event's follow field.
   */
  public static enum ErrorType {
    INVALID_QUERY("invalid_query"),
    ;

    private final String mValue;

    ErrorType(final String value) {
      mValue = value;
    }

    public String getValue() {
      return mValue;
    }
  }

  private final InjectProvider<PlatformInfoProvider> platformInfoProvider =
      InjectorRegistry.getProvider(BindingIds.PLATFORM_INFO_PROVIDER);
  private final InjectProvider<LoggerFactory> structuredLoggerProvider =
      InjectorRegistry.getProvider(BindingIds.STRUCTURED_LOGGER_FACTORY);

  /**
   * Factory used by the injector; the binding id, context and last argument are ignored, and each
   * call returns a new instance.
   */
  public static final StorageErrorLogger create(
      final int bindingId,
      final InjectionContext injectionContext,
      final Object unused) {
    return new StorageErrorLogger();
  }

  public void log(ErrorType errorType, String message) {
    ChainedFieldLog uninjectedLogger =
        ChainedFieldLog.Factory.create(structuredLoggerProvider.get());

    // When the event is not sampled, the platform info is never fetched, no fields are set and
    // nothing is logged.
    if (uninjectedLogger.isSampled()) {
      PlatformInfoProvider.PlatformInfo platformInfo =
          platformInfoProvider.get().getPlatformInfo();

      uninjectedLogger
          .setLongField(Long.valueOf(platformInfo.versionCode))
          .setLeadField(platformInfo.versionName)
          .setFollowField(errorType.getValue())
          .setFieldB(message)
          .setFieldC(Build.BRAND)
          .setFieldD(Build.MANUFACTURER)
          .setFieldE(Build.MODEL)
          .log();
    }
  }
}
