/*
 * Reads and writes first-party storage rows in SQLite, encrypting values on the way in and
 * decrypting them on the way out. loadAll turns the whole table into a package-to-key-to-value
 * map, insert writes or replaces one row, and the delete methods remove one row, all rows, or rows
 * whose expiry is before a given value. Failures are sent to the error reporter instead of being
 * thrown, except where the database or crypto calls throw outside a catch.
 */
package com.facebook.oxygen.services.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import androidx.annotation.Nullable;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.database.schema.Criteria;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class FirstPartyStorageDao {

  /**
   * Used only for the null-cursor report in loadAll.
   */
  private final InjectProvider<ErrorReporter> errorReporter;

  private final InjectProvider<FirstPartyStorageDatabaseHelper> databaseHelperProvider;

  /**
   * Used for decryption, insertion and expiry-deletion failures.
   */
  private final InjectProvider<ErrorReporter> exceptionReporter;

  /**
   * Provides the key setup, keystore check, encrypt and decrypt used for the value column.
   */
  private final InjectProvider<StorageCrypto> encryptionHelper;

  public FirstPartyStorageDao() {
    errorReporter = InjectorRegistry.getProvider(ErrorReporter.class);
    databaseHelperProvider = InjectorRegistry.getProvider(FirstPartyStorageDatabaseHelper.class);
    exceptionReporter = InjectorRegistry.getProvider(ErrorReporter.class);
    encryptionHelper = InjectorRegistry.getProvider(StorageCrypto.class);
  }

  /**
   * Returns an empty map when the query gives no cursor or no rows.
   */
  public Map<String, Map<String, byte[]>> loadAll() {
    final Map<String, Map<String, byte[]>> loadedResults = new HashMap<>();
    try (Cursor cursor =
        Preconditions.checkNotNull(databaseHelperProvider.get().getWritableDatabase())
            .query(FirstPartyStorageDatabaseSchema.TABLE_NAME, null, null, null, null, null, null)) {
      if (cursor == null) {
        errorReporter.get().report("FirstPartyStorageDb_NULL_CURSOR", "Null cursor for full query.");
        return loadedResults;
      }
      if (!cursor.moveToFirst()) {
        return loadedResults;
      }
      int packageNameIndex =
          cursor.getColumnIndex(
              FirstPartyStorageContract.TableContract.ColumnContract.packageName.getName());
      int keyIndex =
          cursor.getColumnIndex(FirstPartyStorageContract.TableContract.ColumnContract.key.getName());
      int valueIndex =
          cursor.getColumnIndex(
              FirstPartyStorageContract.TableContract.ColumnContract.value.getName());
      int encryptedIndex =
          cursor.getColumnIndex(
              FirstPartyStorageContract.TableContract.ColumnContract.encrypted.getName());
      // Three states: null means key setup has not been tried in this load, true means it worked,
      // false means it failed and every encrypted row is skipped.
      Boolean isDecryptionSuccess = null;
      do {
        String packageName = cursor.getString(packageNameIndex);
        String key = cursor.getString(keyIndex);
        byte[] value = cursor.getBlob(valueIndex);
        // The column has DEFAULT 0, so rows written without the flag read as plaintext.
        int encrypted = cursor.getInt(encryptedIndex);

        switch (encrypted) {
          case 1:
            if (isDecryptionSuccess == null) {
              try {
                // Initialize the key once, so that it isn't done again for every subsequent row.
                encryptionHelper.get().initializeKey();
                isDecryptionSuccess = true;
              } catch (Exception e) {
                exceptionReporter.get().reportException("FirstPartyStorageDb_DECRYPTION_FAILED", e);
                isDecryptionSuccess = false;
              }
            }
            // In a do-while, continue jumps to moveToNext, so this row is dropped and the loop
            // goes on to the next one.
            if (!isDecryptionSuccess) {
              continue;
            }
            try {
              // If decryption fails, only this row is skipped and later encrypted rows are still
              // tried.
              value = encryptionHelper.get().decrypt(value);
            } catch (Exception e) {
              exceptionReporter.get().reportException("FirstPartyStorageDb_DECRYPTION_FAILED", e);
              continue;
            }
          // Case 1 falls through here after a successful decrypt, so both cases reach the map
          // insertion below.
          case 0: // data is not encrypted
            break;
          default:
            exceptionReporter
                .get()
                .report(
                    "FirstPartyStorageDb_DECRYPTION_NOT_SUPPORTED",
                    "Encryption Type " + encrypted + " not supported");
            // Rows with an unknown flag, such as 2, are reported and left out of the result.
            continue;
        }
        // Groups rows by package; for example rows (p1,k1), (p1,k2), (p2,k1) produce {p1: {k1,
        // k2}, p2: {k1}}.
        if (!loadedResults.containsKey(packageName)) {
          loadedResults.put(packageName, new HashMap());
        }
        Preconditions.checkNotNull(loadedResults.get(packageName)).put(key, value);
      } while (cursor.moveToNext());

    }
    return loadedResults;
  }

  /**
   * Synchronized so concurrent writes through this object run one at a time.
   */
  public synchronized void insert(
      String packageName, String key, byte[] value, @Nullable Long expiry) {
    // The value is encrypted and flagged 1 only when the keystore is supported; otherwise it is
    // stored as given and flagged 0.
    boolean encrypted = encryptionHelper.get().isKeystoreSupported();
    int encryptionStatus = 1;
    if (encrypted) {
      value = encryptionHelper.get().encrypt(value);
    } else {
      encryptionStatus = 0;
    }

    SQLiteDatabase database = databaseHelperProvider.get().getWritableDatabase();
    Preconditions.checkNotNull(database).beginTransaction();
    try {
      ContentValues newRow = new ContentValues();
      newRow.put(
          FirstPartyStorageContract.TableContract.ColumnContract.packageName.getName(), packageName);
      newRow.put(FirstPartyStorageContract.TableContract.ColumnContract.key.getName(), key);
      newRow.put(FirstPartyStorageContract.TableContract.ColumnContract.value.getName(), value);
      newRow.put(FirstPartyStorageContract.TableContract.ColumnContract.expiry.getName(), expiry);
      newRow.put(
          FirstPartyStorageContract.TableContract.ColumnContract.encrypted.getName(),
          encryptionStatus);
      // replace deletes any row with the same package name and key first, so this acts as an
      // upsert; it returns -1 on error.
      final long result =
          database.replace(
              FirstPartyStorageDatabaseSchema.TABLE_NAME,
              null /*nullColumnHack*/,
              newRow /*values*/);
      // A failed replace is reported but the transaction is still marked successful.
      if (result < 0) {
        exceptionReporter
            .get()
            .report("FirstPartyStorageDb_INSERTION_FAILED", "Failed to insert keys for " + packageName);
      }
      database.setTransactionSuccessful();
    } finally {
      // Runs even when an exception is thrown, so the transaction is always closed; without
      // setTransactionSuccessful it rolls back.
      Preconditions.checkNotNull(database).endTransaction();
    }
  }

  public void delete(String packageName, String key) {
    SQLiteDatabase db = databaseHelperProvider.get().getWritableDatabase();
    try (SQLiteStatement statement =
        db.compileStatement(
            "DELETE FROM "
                + FirstPartyStorageDatabaseSchema.TABLE_NAME
                + " WHERE "
                + FirstPartyStorageContract.TableContract.ColumnContract.packageName
                + " = ? AND "
                + FirstPartyStorageContract.TableContract.ColumnContract.key
                + " = ?")) {
      // Parameters are bound by position: 1 is the package name and 2 is the key.
      statement.bindString(1, packageName);
      statement.bindString(2, key);
      statement.execute();
    }
  }

  /**
   * A null where clause deletes every row in the table.
   */
  public void deleteAll() {
    Preconditions.checkNotNull(databaseHelperProvider.get().getWritableDatabase())
        .delete(
            FirstPartyStorageDatabaseSchema.TABLE_NAME,
            null /*whereClause*/,
            null /*whereArgs*/);
  }

  /**
   * Removes rows whose expiry is less than the given value and returns how many were deleted; a
   * SQLException is reported and counted as 0 deletions.
   */
  public int deleteExpired(long expiryDelta) {
    final Criteria.Criterion condition;
    // The threshold is passed as a string argument to the criterion; for example 1700 becomes
    // "1700".
    String expiryTime = String.valueOf(expiryDelta);
    condition =
        FirstPartyStorageContract.TableContract
            .ColumnContract
            .expiry
            .lessThan(expiryTime);
    try {
      return databaseHelperProvider.get().getWritableDatabase()
          .delete(
              FirstPartyStorageDatabaseSchema.TABLE_NAME,
              condition.toSql(),
              condition.getArgs());
    } catch (SQLException ex) {
      exceptionReporter
          .get()
          .reportException(
              "FirstPartyStorageDb_REMOVE_EXPIRED_FAILED",
              ex);
      return 0;
    }
  }
}
