/*
 * Carries out insert, query and delete for the storage content providers, keeping byte arrays in a
 * storage cache split by a package key that the caller passes in. Inserts check the ContentValues,
 * require a byte[] value within a size limit read from mobile config, and store it with an expiry
 * time. Queries return a one-row, one-column cursor for a single key, and deletes take the key
 * from a name=value selection. Bad input goes to the error reporter or the error logger and ends
 * in a null or negative return or an IllegalArgumentException; successful operations are recorded
 * through the usage logger.
 */
package com.facebook.oxygen.services.storage.delegate;

import flags.PlatformFlags;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.facebook.common.time.Durations;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.core.ErrorReporter;
import com.facebook.oxygen.services.storage.db.StorageCache;
import com.facebook.preloads.platform.support.mobileconfig.MobileConfigValues;

/**
 * Handles common logic for both StorageProvider and SharedStorageProvider
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class StorageProviderDelegate {
  private final InjectProvider<StorageCache> storageDatabase =
      InjectorRegistry.getProvider(BindingIds.STORAGE_CACHE);
  private final InjectProvider<ErrorReporter> errorReporter =
      InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
  private final InjectProvider<MobileConfigValues> platformSettings =
      Ultralight.getProvider(BindingIds.MOBILE_CONFIG_VALUES);
  private final InjectProvider<StorageUsageLogger> usageLogger =
      Ultralight.getProvider(BindingIds.STORAGE_USAGE_LOGGER);
  private final InjectProvider<StorageErrorLogger> errorLogger =
      Ultralight.getProvider(BindingIds.STORAGE_ERROR_LOGGER);

  public static final StorageProviderDelegate create(
      final int bindingId,
      final InjectionContext injectionContext,
      final Object unused) {
    return new StorageProviderDelegate();
  }

  /**
   * Returns null on every path, success included. A null package key, or ContentValues lacking
   * "key" or "value", returns early; a key or value that is present but null throws. A "ttl" entry
   * overrides the mobile-config default.
   */
  public Uri insert(final String packageKey, final ContentValues values) {
    if (packageKey == null) {
      errorReporter.get().report("StorageProviderDelegate_EMPTY_PACKAGE",
          "Calling package in doInsert is null");

      return null;
    }

    if (values == null || !values.containsKey("key") || !values.containsKey("value")) {
      errorReporter.get().report("StorageProviderDelegate_INVALID_INSERT",
          "ContentValues is null");

      return null;
    }

    final String key = values.getAsString("key");
    final Object value = values.get("value");

    if (key == null || value == null) {
      final String errorMsg = "params key/value cannot be null "
          + "key null =" + (key == null)
          + ", value=null =" + (value == null);

      errorReporter.get().report("StorageProviderDelegate_NULL_KEY", errorMsg);

      throw new IllegalArgumentException(errorMsg);
    }

    final Long ttl = values.containsKey("ttl")
        ? values.getAsLong("ttl") : PlatformFlags.getDefaultTtl(platformSettings.get());

    storeValue(packageKey, key, value, ttl);

    // log usage
    usageLogger.get().logUsage("insert", null);

    return null;
  }

  /**
   * Exactly one projection column is required, and it is used as the key. The cursor's single
   * column is named after it and holds the stored bytes, so projection {"token"} yields one row
   * under column "token".
   */
  public Cursor query(final String packageKey, final String[] projection) {
    if (packageKey == null) {
      errorReporter.get().report("StorageProviderDelegate_EMPTY_PACKAGE",
          "Calling package in doQuery is null");

      return null;
    }

    // The null guard keeps String.join from failing when no projection is given; the logged
    // message is then just "Projection: ".
    if (projection == null || projection.length != 1) {
      errorLogger.get().log(StorageErrorLogger.ErrorType.INVALID_QUERY,
          "Projection: " + String.join(",", projection == null ? new String[]{} : projection));

      return null;
    }

    final byte[] data = readBytes(packageKey, projection[0]);

    // An unknown key is logged as an invalid query and answered with null, not an empty cursor.
    if (data == null) {
      errorLogger.get().log(StorageErrorLogger.ErrorType.INVALID_QUERY,
          "Projection: " + String.join(",", projection));

      return null;
    }

    usageLogger.get().logUsage("query", null);

    final MatrixCursor matrixCursor = new MatrixCursor(
        new String[] { projection[0] });

    matrixCursor.addRow(new Object[] { data });

    return matrixCursor;
  }

  /**
   * Returns -1 for a null package key, -2 for a selection that does not parse, and otherwise 1,
   * without checking whether remove found anything.
   */
  public int delete(final String packageKey, final String selection) {
    if (packageKey == null) {
      errorReporter.get().report("StorageProviderDelegate_EMPTY_PACKAGE",
          "Calling package in doDelete is null");

      return -1;
    }

    final String key = parseSelection(selection);

    if (key == null) {

      errorReporter.get().report("StorageProviderDelegate_INVALID_DELETE",
          "Selection: " + String.join(",", selection == null ? "" : selection));

      return -2;
    }

    // log usage
    usageLogger.get().logUsage("delete", null);

    storageDatabase.get().remove(packageKey, key);

    return 1;
  }

  /**
   * Only byte[] values are accepted; any other type is reported by class name and rejected. The
   * expiry is the current wall-clock time plus the ttl, converted to milliseconds through
   * Durations.
   */
  private void storeValue(final String packageKey, final String key, Object value, final Long ttl) {
    if (!(value instanceof byte[])) {
      errorReporter.get().report("StorageProviderDelegate_UNSUPPORTED_VALUE_TYPE",
          value.getClass().getName());

      throw new IllegalArgumentException("value must be byte[]");
    }

    long expires = System.currentTimeMillis() + Durations.of(ttl).toMillis();

    validateSize((byte[]) value);
    storageDatabase.get().put(packageKey, key, (byte[]) value, expires);

    usageLogger.get().logUsage("insert", null);
  }

  private void validateSize(final byte[] value) {
    final long max_size_kb = PlatformFlags.getMaxValueSizeKb(platformSettings.get());

    // A limit of zero or less turns the check off. With a limit of 64, the cap is 65536 bytes, so
    // a 65537-byte value is rejected.
    if (max_size_kb > 0 && value.length > max_size_kb * 1024) {
      errorReporter.get().report("StorageProviderDelegate_UNSUPPORTED_FILE_SIZE",
          "value size is too big, value size = " + value.length);

      throw new IllegalArgumentException("value size is too big");
    }
  }

  private byte[] readBytes(final String packageKey, final String key) {
    return storageDatabase.get().get(packageKey, key);
  }

  // Returns the value part of a "name=value" selection
  private static String parseSelection(final String selection) {
    // The split must give exactly two parts. "key=abc" yields "abc", while "abc", "a=b=c" and
    // "key=" yield null; for "key=", split drops the trailing empty part.
    if (selection != null) {
      final String[] parts = selection.split("=");

      if (parts.length == 2) {
        return parts[1];
      }
    }

    return null;
  }

}
