/*
 * Validates file-storage requests, each made of a key pair and a Bundle of extras, and forwards
 * them to FileStorage for save, retrieve and delete. Every operation checks its inputs in a fixed
 * order, reports the first problem and stops. It then calls storage inside a try block, so any
 * exception becomes a report and a failure result. Only after storage succeeds is a usage event
 * logged.
 */
package com.facebook.oxygen.services.filestorage.provider;

import app.flags.StorageFlags;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.facebook.common.time.Clock;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;
import com.facebook.oxygen.services.filestorage.storage.FileStorage;
import com.facebook.oxygen.services.filestorage.logging.FileStorageLogger;
import com.facebook.preloads.platform.support.mobileconfig.MobileConfigValues;
import com.facebook.di.BindingIds;

/** Handles save, retrieve and delete requests for stored files */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class FileStorageProviderDelegate {
    /**
     * Every dependency is held as a provider and resolved with get() at the point of use, so
     * construction resolves nothing.
     */
    private final InjectProvider<FileStorage> fileStorage =
            InjectorRegistry.getProvider(BindingIds.FILE_STORAGE);
    private final InjectProvider<ErrorReporter> errorReporter =
            InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
    private final InjectProvider<Clock> clock = InjectorRegistry.getProvider(BindingIds.CLOCK);
    private final InjectProvider<MobileConfigValues> ttlConfig = Ultralight.getProvider(BindingIds.MOBILE_CONFIG_VALUES);
    private final InjectProvider<FileStorageLogger> logger = Ultralight.getProvider(BindingIds.FILE_STORAGE_LOGGER);

    /** Injectable factory method for Dependency Injection initialization. */
    public static final FileStorageProviderDelegate create(
            int _ignored, InjectionContext context, Object module) {
        return new FileStorageProviderDelegate();
    }

    /**
     * Returns true only after storage has accepted the file; every rejected or failed request
     * returns false after exactly one error report.
     */
    public boolean saveFile(String appKey, String fileKey, Bundle extras) {
        if (extras == null) {
            errorReporter.get().report(
                    "FileStorageProviderDelegate_NULL_EXTRAS", "Extras bundle is null in save()");
            return false;
        }
        if (appKey == null) {
            errorReporter.get().report(
                    "FileStorageProviderDelegate_NULL_APP_KEY", "appKey is null in save()");
            return false;
        }
        if (fileKey == null) {
            errorReporter.get().report(
                    "FileStorageProviderDelegate_NULL_FILE_KEY", "fileKey is null in save()");
            return false;
        }
        // The descriptor from input_file_descriptor is passed to storage unchanged.
        ParcelFileDescriptor pfd = extras.getParcelable("input_file_descriptor");
        if (pfd == null) {
            errorReporter.get().report(
                    "FileStorageProviderDelegate_NULL_PFD",
                    "Input ParcelFileDescriptor is null for appKey=" + appKey);
            return false;
        }
        // Presence is checked explicitly because getLong would otherwise return 0 for a missing
        // user_id and the file would be saved under user 0.
        if (!extras.containsKey("user_id")) {
            errorReporter.get().report(
                    "FileStorageProviderDelegate_MISSING_USER_ID",
                    "USER_ID not provided in save request");
            return false;
        }
        long userId = extras.getLong("user_id");
        // A missing file_size is passed to storage as 0.
        long fileSize = extras.getLong("file_size", 0);
        // The configured retention is the default, and an explicit ttl extra overrides it; for
        // example, 30 retention minutes give 30 × 60 × 1000 = 1,800,000 ms.
        long ttlMs = getDefaultTtlMillis();
        ttlMs = extras.getLong("ttl", ttlMs);
        boolean encrypt = extras.getBoolean("encrypt", false);
        // Expiry is absolute: with the clock reading 5,000 and a ttl of 1,800,000, storage
        // receives 1,805,000.
        long expiryTimeMs = clock.get().now() + ttlMs;
        // The mode extra is forwarded as the expected integrity value and defaults to 0.
        long expectedIntegrity = extras.getLong("mode", 0);
        try {
            fileStorage.get()
                    .save(pfd, userId, appKey, fileKey,
                            expectedIntegrity, fileSize, expiryTimeMs, encrypt);
        } catch (Exception e) {
            errorReporter.get().report(
                    "FileStorageProviderDelegate_SAVE_FAILED",
                    "appKey=" + appKey, e);
            return false;
        }

        // Logging happens only after a successful save, and a logging failure cannot turn the
        // result into false.
        logEvent(FileStorageLogger.EventType.SAVE, appKey);

        return true;
    }

    private long getDefaultTtlMillis() {
        // Retention is configured in minutes and converted to milliseconds here.
        long minutes = StorageFlags.getRetentionMinutes(ttlConfig.get());
        return minutes * 60L * 1000L;
    }

    private void logEvent(FileStorageLogger.EventType event, String appKey) {
        // Logging errors are reported under their own key and swallowed, so they never fail the
        // request.
        try {
            logger.get().log(event);
        } catch (Exception e) {
            errorReporter.get().report(
                    "FileStorageProviderDelegate_LOG_FAILED",
                    "appKey=" + appKey, e);
        }
    }

    /**
     * Returns an empty Bundle on success and null on any validation or storage failure.
     */
    public Bundle retrieveFile(String appKey, String fileKey, Bundle extras) {
        // A null appKey or fileKey is reported under the same key and message as a null Bundle.
        if (extras == null || appKey == null || fileKey == null) {
            errorReporter.get().report(
                    "FileStorageProviderDelegate_NULL_EXTRAS", "Extras bundle is null in getFile()");
            return null;
        }
        // Unlike save, the descriptor here comes from output_file_descriptor.
        ParcelFileDescriptor pfd = extras.getParcelable("output_file_descriptor");
        if (pfd == null) {
            errorReporter.get().report(
                    "FileStorageProviderDelegate_NULL_PFD",
                    "Output ParcelFileDescriptor is null for appKey=" + appKey);
            return null;
        }
        if (!extras.containsKey("user_id")) {
            errorReporter.get().report(
                    "FileStorageProviderDelegate_MISSING_USER_ID",
                    "USER_ID not provided in retrieveFile request");
            return null;
        }
        long userId = extras.getLong("user_id");
        try {
            fileStorage.get()
                    .retrieve(userId, appKey, fileKey, pfd);
        } catch (Exception e) {
            errorReporter.get().report(
                    "FileStorageProviderDelegate_RETRIEVE_FILE_FAILED",
                    "appKey=" + appKey, e);
            return null;
        }

        logEvent(FileStorageLogger.EventType.GET_FILE, appKey);
        return new Bundle();
    }

    /**
     * Needs no descriptor. On success the result Bundle carries storage's boolean under deleted,
     * so a null result means the request failed, not that nothing was deleted.
     */
    public Bundle deleteFile(String appKey, String fileKey, Bundle extras) {
        if (extras == null || appKey == null || fileKey == null) {
            errorReporter.get().report(
                    "FileStorageProviderDelegate_NULL_EXTRAS", "Extras bundle is null in deleteFile()");
            return null;
        }
        if (!extras.containsKey("user_id")) {
            errorReporter.get().report(
                    "FileStorageProviderDelegate_MISSING_USER_ID",
                    "USER_ID not provided in deleteFile request");
            return null;
        }
        long userId = extras.getLong("user_id");
        boolean deleted;
        try {
            deleted = fileStorage.get()
                    .delete(userId, appKey, fileKey);
        } catch (Exception e) {
            errorReporter.get().report(
                    "FileStorageProviderDelegate_DELETE_FILE_FAILED",
                    "appKey=" + appKey, e);
            return null;
        }

        logEvent(FileStorageLogger.EventType.DELETE_FILE, appKey);

        Bundle result = new Bundle();
        result.putBoolean("deleted", deleted);
        return result;
    }
}
