/*
 * Sends structured analytics events for file storage operations, attaching app version, device
 * identity and the current file count and total stored size read from the file storage database.
 * The three dependencies are obtained through injector providers only when an event is logged.
 * Events that are not sampled return before any platform or database lookup, so an unsampled call
 * costs only the event creation.
 */
package com.facebook.oxygen.services.filestorage.logging;

import android.os.Build;

import com.facebook.analytics.channel.AnalyticsChannel;
import com.facebook.analytics.structuredlogger.base.LoggerFactory;
import com.facebook.analytics.structuredlogger.events.OxygenServicesFileStorageEventLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.services.filestorage.db.FileStorageDb;
import com.facebook.preloads.platform.common.info.PlatformInfoProvider;

import java.util.Map;

/** Logs file storage events together with device and storage statistics. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class FileStorageLogger {
  /** Enum list of FileStorage events. */
  public enum EventType {
    // This is the save operation.
    SAVE("file_save"),

    // This is the get operation.
    GET_FILE("file_get"),

    // This is the delete operation.
    DELETE_FILE("file_delete"),

    // Removal of expired files.
    REMOVE_EXPIRED("file_remove_expired"),

    // Removal of orphaned files.
    REMOVE_ORPHANS("file_remove_orphans");

    /**
     * Event type string written into the logged event; each constant maps to one fixed value.
     */
    private final String mValue;

    EventType(String value) {
      this.mValue = value;
    }

    public String getValue() {
      return mValue;
    }
  }

  /**
   * The platform info and database providers are read only inside logEvent, after the sampling
   * check has passed.
   */
  private final InjectProvider<PlatformInfoProvider> statsProvider =
      InjectorRegistry.getProvider(BindingIds.PLATFORM_INFO_PROVIDER);
  private final InjectProvider<LoggerFactory<AnalyticsChannel>> analyticsLogger =
      InjectorRegistry.getProvider(BindingIds.STRUCTURED_LOGGER);
  private final InjectProvider<FileStorageDb> fileStorageDb =
      InjectorRegistry.getProvider(BindingIds.FILE_STORAGE_DB);

  public static final FileStorageLogger create(
      int unusedId, InjectionContext unusedContext, Object unused) {
    return new FileStorageLogger();
  }

  /**
   * Logs the event with null extras.
   */
  public void log(EventType type) {
    logEvent(type, null);
  }

  public void logEvent(EventType type, Map<String, String> extras) {
    OxygenServicesFileStorageEventLog event =
        OxygenServicesFileStorageEventLog.Factory.create(analyticsLogger.get());

    // The sampling check comes first so the two database queries below run only for events that
    // will actually be logged.
    if (!event.isSampled()) {
      return;
    }

    PlatformInfoProvider.PlatformInfo stats = statsProvider.get().getPlatformInfo();
    long totalFileCountInDB = fileStorageDb.get().getTotalFileCount();
    long totalStorageSizeInDbInBytes = fileStorageDb.get().getTotalStorageSize();

    // Size is converted from bytes to kilobytes by integer division, which truncates: 1536 bytes
    // reports 1, and anything under 1024 bytes reports 0.
    event
        .setSvVc(Long.valueOf(stats.versionCode))
        .setSvVn(stats.versionName)
        .setDeviceBrand(Build.BRAND)
        .setDeviceManufacturer(Build.MANUFACTURER)
        .setDeviceModel(Build.MODEL)
        .setEventType(type.getValue())
        .setExtras(extras)
        .setStorageTotalKeys(totalFileCountInDB)
        .setStorageTotalSizeKbytes(totalStorageSizeInDbInBytes / 1024)
        .log();
  }
}
