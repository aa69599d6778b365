/*
 * Stores and queries one metadata row per (app key, file key) pair in the file_storage SQLite
 * table: full path, mode, size, expiry and encryption type. Every database method fetches the
 * SQLiteDatabase from the injected FileStorageStore on each call. When that database is null, the
 * method reports to the ErrorReporter and returns a neutral value: null, 0, false or an empty
 * collection. Each such method is synchronized, so calls on one instance run one at a time.
 * Lookups and deletes build their WHERE text and arguments from the FileStorageSchema column
 * objects, while the totals run raw SUM or COUNT queries.
 */
package com.facebook.oxygen.services.filestorage.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.database.schema.Criteria;
import com.facebook.oxygen.common.database.schema.Criteria.CompoundCriterion;
import com.facebook.oxygen.common.database.schema.Criteria.Criterion;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;
import com.facebook.oxygen.services.filestorage.db.FileStorageSchema.FileStorageTable.FileStorageColumns;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Database access layer for file storage metadata tracking.
 *
 * <p>Tracks full paths, modes, file sizes, expiry and encryption per app key and file key.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class FileStorageDb {
  /**
   * Source of the FileStorageStore; each method calls get() and then getDatabase() anew and checks
   * the result for null before use.
   */
  private final InjectProvider<FileStorageStore> databaseHelper;

  /**
   * Receives the failures each method reports, each tagged with a FileStorageDb_ key naming the
   * operation.
   */
  private final InjectProvider<ErrorReporter> errorReporter;
  /**
   * Encryption type used for a stored file.
   *
   * <p>Values are stored in the database.
   */
  public enum EncryptionType {
    /** File is stored without encryption. */
    NONE(0),
    /** File is stored with AES-GCM encryption. */
    AES_GCM(1);
    /**
     * Integer written to and read from the encrypted column; NONE is 0, which matches that
     * column's default of 0 in FileStorageSchema.
     */
    private final int mDbValue;
    EncryptionType(final int dbValue) {
      this.mDbValue = dbValue;
    }

    public int getDbValue() {
      return this.mDbValue;
    }

    /**
     * Scans the constants for a matching stored value; any value with no match falls back to NONE,
     * so a stored 2 reads back as NONE instead of failing.
     */
    public static EncryptionType fromDbValue(final int value) {
      for (EncryptionType type : values()) {
        if (type.mDbValue == value) {
          return type;
        }
      }
      return NONE;
    }
  }

  /** Represents a file entry that was removed because it expired. */
  public static final class ExpiredFile {
    private final String appKey;
    private final String fileKey;
    private final String fullPath;
    /**
     * deleteExpiredFiles builds these only from rows where all three columns are non-null.
     */
    public ExpiredFile(final String appKey, final String fileKey, final String fullPath) {
      this.appKey = appKey;
      this.fileKey = fileKey;
      this.fullPath = fullPath;
    }

    public String getFullPath() {
      return this.fullPath;
    }
  }

  /** Represents file metadata from the database. */
  public static final class FileMetadata {
    private final String path;
    /**
     * Zero when the stored expiry column is NULL, because getFileMetadata maps NULL to 0L.
     */
    private final long expiry;
    private final EncryptionType encryptionType;
    public FileMetadata(final String path, final long expiry, final EncryptionType encryptionType) {
      this.path = path;
      this.expiry = expiry;
      this.encryptionType = encryptionType;
    }

    public String getPath() {
      return this.path;
    }

    public long getExpiry() {
      return this.expiry;
    }

    public EncryptionType getEncryptionType() {
      return this.encryptionType;
    }
  }

  /**
   * Injector factory: ignores all three arguments and returns a new instance on each call.
   */
  public static final FileStorageDb create(final int unused, final InjectionContext context, final Object obj) {
    return new FileStorageDb();
  }

  /**
   * Resolves providers for the store and the error reporter from the registry; the objects
   * themselves are fetched through get() at each use.
   */
  public FileStorageDb() {
    this.databaseHelper = InjectorRegistry.getProvider(BindingIds.FILE_STORAGE_STORE);
    this.errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
  }

  /** Inserts or updates file metadata in the database. */
  public synchronized void insertFileMetadata(final String appName, final String fileName, final String fullPath, final long mode, final long size, final long expiry, final boolean encrypted) {
    final SQLiteDatabase db = this.databaseHelper.get().getDatabase();
    if (db == null) {
      this.errorReporter.get().report("FileStorageDb_DATABASE_NULL", "Database is null");
      return;
    }
    // The transaction is marked successful even when replace returns -1, so a failed write is
    // reported but is neither rolled back nor thrown to the caller.
    db.beginTransaction();
    try {
      final ContentValues values = new ContentValues();
      values.put(FileStorageColumns.appKey.getName(), appName);
      values.put(FileStorageColumns.fileKey.getName(), fileName);
      values.put(FileStorageColumns.fullPath.getName(), fullPath);
      values.put(FileStorageColumns.mode.getName(), mode);
      values.put(FileStorageColumns.fileSize.getName(), size);
      values.put(FileStorageColumns.expiry.getName(), expiry);
      // The boolean maps to the enum's stored integer: true writes AES_GCM (1), false writes NONE
      // (0).
      final EncryptionType encType = encrypted ? EncryptionType.AES_GCM : EncryptionType.NONE;
      values.put(FileStorageColumns.encrypted.getName(), encType.getDbValue());
      // replace() is SQLite INSERT OR REPLACE: when a row already holds the same unique key, such
      // as the (appKey, fileKey) primary key declared in FileStorageSchema, that row is removed
      // and the new values are inserted, so two calls for one pair leave one row holding the later
      // values.
      final long rowId = db.replace("file_storage", null, values);
      // replace() returns -1 on failure instead of throwing, so this check is the only sign of a
      // failed write.
      if (rowId < 0) {
        this.errorReporter.get().report("FileStorageDb_INSERTION_FAILED", "Failed to insert file metadata for " + appName + "/" + fileName);
      }
      db.setTransactionSuccessful();
    } finally {
      // Commits when setTransactionSuccessful was reached; if a put or replace throws first, the
      // transaction rolls back and the exception propagates.
      db.endTransaction();
    }
  }

  /**
   * Looks up file metadata for a given appName/fileName.
   *
   * <p>In addition to the file path, returns the expiry timestamp and encryption type.
   *
   * @return Metadata object, or null if none is found
   */
  public synchronized FileMetadata getFileMetadata(final String appName, final String fileName) {
    final SQLiteDatabase db = this.databaseHelper.get().getDatabase();
    if (db == null) {
      this.errorReporter.get().report("FileStorageDb_QUERY_FAILED", "Database is null");
      return null;
    }
    // Both key columns must match, so the lookup targets the single app/file pair; the criterion
    // supplies both the WHERE text and its argument array.
    final CompoundCriterion compoundCriterion = Criteria.and();
    compoundCriterion.add(FileStorageColumns.appKey.equalTo(appName));
    compoundCriterion.add(FileStorageColumns.fileKey.equalTo(fileName));
    final String[] columns = new String[] { FileStorageColumns.fullPath.getName(), FileStorageColumns.expiry.getName(), FileStorageColumns.encrypted.getName() };
    // There is no catch here, so a query exception reaches the caller; try-with-resources still
    // closes the cursor.
    try (final Cursor cursor = db.query("file_storage", columns, compoundCriterion.toSql(), compoundCriterion.getArgs(), null, null, null)) {
      // Only the first row is read; an empty cursor and a NULL full_path both end in a null
      // return.
      if (cursor.moveToFirst()) {
        final String fullPath = FileStorageColumns.fullPath.readString(cursor);
        if (fullPath != null) {
          // A NULL expiry becomes 0L, so callers cannot tell a missing expiry from a stored 0.
          final long expiry = FileStorageColumns.expiry.isNullValue(cursor)
              ? 0L
              : FileStorageColumns.expiry.readLong(cursor);
          // The stored value goes through fromDbValue: 1 gives AES_GCM, while 0 or any other value
          // gives NONE.
          final int encryptedValue = FileStorageColumns.encrypted.readInt(cursor);
          final EncryptionType encryptionType = EncryptionType.fromDbValue(encryptedValue);
          return new FileMetadata(fullPath, expiry, encryptionType);
        }
      }
    }
    return null;
  }

  /** Gets the size of an existing file entry. */
  public synchronized long getFileSize(final String appName, final String fileName) {
    final SQLiteDatabase db = this.databaseHelper.get().getDatabase();
    if (db == null) {
      this.errorReporter.get().report("FileStorageDb_GET_FILE_SIZE_FAILED", "Database is null");
      return 0L;
    }
    final CompoundCriterion compoundCriterion = Criteria.and();
    compoundCriterion.add(FileStorageColumns.appKey.equalTo(appName));
    compoundCriterion.add(FileStorageColumns.fileKey.equalTo(fileName));
    try (final Cursor cursor = db.query("file_storage", new String[] { FileStorageColumns.fileSize.getName() }, compoundCriterion.toSql(), compoundCriterion.getArgs(), null, null, null)) {
      // Returns the first matching row's size; a missing row, a null database and a query
      // exception all give 0L, so 0 also means not found.
      if (cursor.moveToFirst()) {
        return FileStorageColumns.fileSize.readLong(cursor);
      }
    } catch (final Exception e) {
      this.errorReporter.get().report("FileStorageDb_GET_FILE_SIZE_FAILED", e);
    }
    return 0L;
  }

  /** Retrieves the full path for a file if it exists in the database. */
  public synchronized String getFullPath(final String appName, final String fileName) {
    final SQLiteDatabase db = this.databaseHelper.get().getDatabase();
    if (db == null) {
      this.errorReporter.get().report("FileStorageDb_QUERY_FAILED", "Database is null");
      return null;
    }
    final CompoundCriterion compoundCriterion = Criteria.and();
    compoundCriterion.add(FileStorageColumns.appKey.equalTo(appName));
    compoundCriterion.add(FileStorageColumns.fileKey.equalTo(fileName));
    try (final Cursor cursor = db.query("file_storage", new String[] { FileStorageColumns.fullPath.getName() }, compoundCriterion.toSql(), compoundCriterion.getArgs(), null, null, null)) {
      // Returns the first matching row's path; null covers both a missing row and a null database,
      // and query exceptions are not caught.
      if (cursor.moveToFirst()) {
        return FileStorageColumns.fullPath.readString(cursor);
      }
    }
    return null;
  }

  /** Deletes a file entry from the database. */
  public synchronized boolean deleteFile(final String appName, final String fileName) {
    final SQLiteDatabase db = this.databaseHelper.get().getDatabase();
    if (db == null) {
      this.errorReporter.get().report("FileStorageDb_DELETION_FAILED", "Database is null");
      return false;
    }
    final CompoundCriterion compoundCriterion = Criteria.and();
    compoundCriterion.add(FileStorageColumns.appKey.equalTo(appName));
    compoundCriterion.add(FileStorageColumns.fileKey.equalTo(fileName));
    // True when delete() reports one or more removed rows, false when no row matched both keys.
    return db.delete("file_storage", compoundCriterion.toSql(), compoundCriterion.getArgs()) > 0;
  }

  /**
   * Deletes all file entries whose expiry is below the given threshold.
   *
   * <p>The SELECT and the DELETE run in one transaction. Returns the removed entries, or an empty
   * list on failure.
   */
  public synchronized List<ExpiredFile> deleteExpiredFiles(final long currentTimeSeconds) {
    final List<ExpiredFile> expired = new ArrayList<>();
    final SQLiteDatabase db = this.databaseHelper.get().getDatabase();
    if (db == null) {
      this.errorReporter.get().report("FileStorageDb_DELETE_EXPIRED_FAILED", "Database is null");
      return expired;
    }
    // One criterion serves both the SELECT and the DELETE, so both statements target the same
    // expiry condition.
    final Criterion criterion = FileStorageColumns.expiry.lessThan(String.valueOf(currentTimeSeconds));
    final String[] projection = new String[] { FileStorageColumns.appKey.getName(), FileStorageColumns.fileKey.getName(), FileStorageColumns.fullPath.getName() };
    // Reading and deleting inside one transaction means that a failure after the delete rolls the
    // delete back.
    db.beginTransaction();
    try {
      try (final Cursor cursor = db.query("file_storage", projection, criterion.toSql(), criterion.getArgs(), null, null, null)) {
        // Rows with a NULL in any of the three columns are reported and left out of the result; if
        // at least one valid row is collected, the DELETE below still removes those rows too.
        while (cursor != null && cursor.moveToNext()) {
          final String appKey = FileStorageColumns.appKey.readString(cursor);
          final String fileKey = FileStorageColumns.fileKey.readString(cursor);
          final String fullPath = FileStorageColumns.fullPath.readString(cursor);
          if (appKey != null && fileKey != null && fullPath != null) {
            expired.add(new ExpiredFile(appKey, fileKey, fullPath));
          } else {
            this.errorReporter.get().report("FileStorageDb_EXPIRED_FILE_NULL_COLUMN", "Null column in expired file row: appKey=" + (appKey == null ? "null" : "present") + ", fileKey=" + (fileKey == null ? "null" : "present") + ", fullPath=" + (fullPath == null ? "null" : "present"));
          }
        }
      }
      // With nothing collected, the DELETE is skipped, so matching rows that held only NULL
      // columns stay; the finally block still ends the transaction.
      if (expired.isEmpty()) {
        db.setTransactionSuccessful();
        return expired;
      }
      final int deleted = db.delete("file_storage", criterion.toSql(), criterion.getArgs());
      // A count mismatch is reported but does not abort. For example, 3 matching rows with one
      // NULL fullPath give expired.size() 2 and deleted 3, and the 2 entries are still returned.
      if (deleted != expired.size()) {
        this.errorReporter.get().report("FileStorageDb_DELETE_EXPIRED_FAILED", "Deleted " + deleted + " rows but expected " + expired.size());
      }
      db.setTransactionSuccessful();
    } catch (final Exception e) {
      this.errorReporter.get().report("FileStorageDb_DELETE_EXPIRED_FAILED", "threshold=" + currentTimeSeconds, e);
      return new ArrayList<>();
    } finally {
      db.endTransaction();
    }
    return expired;
  }

  /** Deletes all rows from the file_storage table. Returns the number of rows deleted. */
  public synchronized int deleteAll() {
    final SQLiteDatabase db = this.databaseHelper.get().getDatabase();
    if (db == null) {
      this.errorReporter.get().report("FileStorageDb_DELETE_ALL_FAILED", "Database is null");
      return 0;
    }
    try {
      // A null where-clause deletes every row; delete() returns how many rows it removed.
      return db.delete("file_storage", null, null);
    } catch (final Exception e) {
      this.errorReporter.get().report("FileStorageDb_DELETE_ALL_FAILED", "deleteAll failed", e);
      return 0;
    }
  }

  /** Returns a set of all full_path values in the database. */
  public synchronized Set<String> getAllPaths() {
    // A HashSet collapses duplicate paths, so its size can be smaller than the row count from
    // getTotalFileCount.
    final Set<String> paths = new HashSet<>();
    final SQLiteDatabase db = this.databaseHelper.get().getDatabase();
    if (db == null) {
      this.errorReporter.get().report("FileStorageDb_GET_ALL_PATHS_FAILED", "Database is null");
      return paths;
    }
    final String[] projection = new String[] { FileStorageColumns.fullPath.getName() };
    try (final Cursor cursor = db.query("file_storage", projection, null, null, null, null, null)) {
      if (cursor == null) {
        return paths;
      }
      // moveToFirst guards the do-while, so an empty table yields an empty set.
      if (cursor.moveToFirst()) {
        do {
          paths.add(FileStorageColumns.fullPath.readString(cursor));
        } while (cursor.moveToNext());
      }
    } catch (final Exception e) {
      this.errorReporter.get().report("FileStorageDb_GET_ALL_PATHS_FAILED", "getAllPaths failed", e);
      // Returns a new empty set, discarding any paths added before the exception.
      return new HashSet<>();
    }
    return paths;
  }

  /** Deletes a file entry by its full path. Returns true if a row was removed. */
  public synchronized boolean deleteByPath(final String fullPath) {
    final SQLiteDatabase db = this.databaseHelper.get().getDatabase();
    if (db == null) {
      this.errorReporter.get().report("FileStorageDb_DELETE_BY_PATH_FAILED", "Database is null");
      return false;
    }
    // Matches on full_path alone, so every row holding this path is removed, whatever its app or
    // file key.
    final Criterion criterion = FileStorageColumns.fullPath.equalTo(fullPath);
    try {
      return db.delete("file_storage", criterion.toSql(), criterion.getArgs()) > 0;
    } catch (final Exception e) {
      this.errorReporter.get().report("FileStorageDb_DELETE_BY_PATH_FAILED", e);
      return false;
    }
  }

  /** Calculates total storage used by a specific app. */
  public synchronized long getTotalStorageForApp(final String appName) {
    final SQLiteDatabase db = this.databaseHelper.get().getDatabase();
    if (db == null) {
      this.errorReporter.get().report("FileStorageDb_GET_TOTAL_STORAGE_FAILED", "Database is null");
      return 0L;
    }
    final Criterion criterion = FileStorageColumns.appKey.equalTo(appName);
    // Sums file_size over this app's rows; the criterion's SQL text is concatenated in, and its
    // argument array is passed to rawQuery.
    final String rawSql = "SELECT SUM(" + FileStorageColumns.fileSize.getName() + ") AS total_size FROM file_storage WHERE " + criterion.toSql();
    try (final Cursor cursor = db.rawQuery(rawSql, criterion.getArgs())) {
      // An aggregate without GROUP BY returns one row even when no rows match, so this branch
      // normally succeeds and the else branch covers only a null or empty cursor.
      if (cursor != null && cursor.moveToFirst()) {
        return cursor.getLong(cursor.getColumnIndexOrThrow("total_size"));
      } else {
        this.errorReporter.get().report("FileStorageDb_GET_TOTAL_STORAGE_FAILED", "Unexpected null or empty cursor for appKey=" + appName);
      }
    } catch (final Exception e) {
      this.errorReporter.get().report("FileStorageDb_GET_TOTAL_STORAGE_FAILED", e);
    }
    return 0L;
  }

  /** Returns the total number of files tracked in the database. */
  public synchronized long getTotalFileCount() {
    final SQLiteDatabase db = this.databaseHelper.get().getDatabase();
    if (db == null) {
      this.errorReporter.get().report("FileStorageDb_GET_TOTAL_FILE_COUNT_FAILED", "Database is null");
      return 0L;
    }
    // COUNT(*) counts every row, including rows with a NULL file_size or expiry, and yields
    // exactly one row.
    final String rawSql = "SELECT COUNT(*) AS total_count FROM file_storage";
    try (final Cursor cursor = db.rawQuery(rawSql, null)) {
      if (cursor != null && cursor.moveToFirst()) {
        return cursor.getLong(cursor.getColumnIndexOrThrow("total_count"));
      } else {
        this.errorReporter.get().report("FileStorageDb_GET_TOTAL_FILE_COUNT_FAILED", "Unexpected null or empty cursor");
      }
    } catch (final Exception e) {
      this.errorReporter.get().report("FileStorageDb_GET_TOTAL_FILE_COUNT_FAILED", e);
    }
    return 0L;
  }

  /** Calculates total storage size across all apps. */
  public synchronized long getTotalStorageSize() {
    final SQLiteDatabase db = this.databaseHelper.get().getDatabase();
    if (db == null) {
      this.errorReporter.get().report("FileStorageDb_GET_TOTAL_STORAGE_SIZE_FAILED", "Database is null");
      return 0L;
    }
    // The same SUM as getTotalStorageForApp but without the app filter; SUM skips NULL file_size
    // values.
    final String rawSql = "SELECT SUM(" + FileStorageColumns.fileSize.getName() + ") AS total_size FROM file_storage";
    try (final Cursor cursor = db.rawQuery(rawSql, null)) {
      if (cursor != null && cursor.moveToFirst()) {
        return cursor.getLong(cursor.getColumnIndexOrThrow("total_size"));
      } else {
        this.errorReporter.get().report("FileStorageDb_GET_TOTAL_STORAGE_SIZE_FAILED", "Unexpected null or empty cursor");
      }
    } catch (final Exception e) {
      this.errorReporter.get().report("FileStorageDb_GET_TOTAL_STORAGE_SIZE_FAILED", e);
    }
    return 0L;
  }
}
