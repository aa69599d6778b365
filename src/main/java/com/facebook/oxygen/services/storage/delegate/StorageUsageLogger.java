/*
 * Sends a services-storage structured event for one storage operation whenever that event is
 * enabled. The event combines the caller's type string and optional extras map with the platform
 * version, device brand, manufacturer and model. It also carries the current entry count and total
 * size read from the storage cache. The storage provider delegate calls logUsage after inserts and
 * queries and before deletes, always passing null extras.
 */
package com.facebook.oxygen.services.storage.delegate;

import android.os.Build;

import com.facebook.analytics.structuredlogger.base.LoggerFactory;
import com.facebook.analytics.structuredlogger.events.ServicesStorageEvent;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.services.storage.db.StorageCache;
import com.facebook.preloads.platform.common.info.PlatformInfoProvider;

import java.util.Map;

/**
 * Logs storage operations together with the storage size and entry count
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class StorageUsageLogger {
  private final InjectProvider<PlatformInfoProvider> platformInfoProvider =
      InjectorRegistry.getProvider(BindingIds.PLATFORM_INFO_PROVIDER);
  private final InjectProvider<LoggerFactory> structuredLoggerProvider =
      InjectorRegistry.getProvider(BindingIds.STRUCTURED_LOGGER_FACTORY);
  private final InjectProvider<StorageCache> storageDatabaseProvider =
      InjectorRegistry.getProvider(BindingIds.STORAGE_CACHE);

  /**
   * Injector factory; all arguments are ignored and each call builds a new logger.
   */
  public static final StorageUsageLogger create(
      final int bindingId,
      final InjectionContext injectionContext,
      final Object unused) {
    return new StorageUsageLogger();
  }

  public void logUsage(final String type, final Map<String, String> data) {
    ServicesStorageEvent structuredLogger =
        ServicesStorageEvent.Factory.create(structuredLoggerProvider.get());

    if (structuredLogger.isEnabled()) {
      PlatformInfoProvider.PlatformInfo platformInfo =
          platformInfoProvider.get().getPlatformInfo();

      // Totals are read when the event is built. An insert's event therefore includes the value
      // just stored, while a delete's event is sent before the remove runs.
      long entries = storageDatabaseProvider.get().entryCount();
      // Integer division truncates to whole kilobytes: 1500 bytes gives 1, and anything under 1024
      // bytes gives 0.
      long sizeKB = storageDatabaseProvider.get().totalSize() / 1024;

      structuredLogger
          .setVersionCode(Long.valueOf(platformInfo.versionCode))
          .setVersionName(platformInfo.versionName)
          .setDeviceBrand(Build.BRAND)
          .setDeviceManufacturer(Build.MANUFACTURER)
          .setDeviceModel(Build.MODEL)
          .setEventType(type)
          .setExtras(data)
          .setStorageTotalSizeKbytes(sizeKB)
          .setStorageTotalKeys(entries)
          .send();
    }
  }
}
