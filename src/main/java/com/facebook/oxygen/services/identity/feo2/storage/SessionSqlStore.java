/*
 * Implements SecureStore as key/value rows in the sessions table, fetching the database from the
 * injected SessionDatabaseHelper on each call. Writes go through replaceOrThrow with the key,
 * value bytes and expiry. Reads return the value blob of the first row whose key matches, or null
 * if none does. Deletes remove the rows with a matching key. The stored expiry is not consulted by
 * read or delete. SQLException is rethrown as IOException naming the key, and a null database
 * fails in checkNotNull with NullPointerException.
 */
package com.facebook.oxygen.services.identity.feo2.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Ultralight;
import com.facebook.mobileidservices.feo2.support.SecureStore;
import com.facebook.oxygen.common.database.schema.Criteria;
import com.google.common.base.Preconditions;

import java.io.IOException;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class SessionSqlStore implements SecureStore {
  private final InjectProvider<SessionDatabaseHelper> dbHelper =
      Ultralight.getProvider(BindingIds.SESSION_DATABASE_HELPER);

  public static final SessionSqlStore createInstance(
      int id, InjectionContext injectionContext, Object extra) {
    return new SessionSqlStore();
  }

  @Override
  public void write(final String key, final byte[] bytes, final long expiration) throws IOException {
    ContentValues values = new ContentValues();
    values.put(
        SessionDatabaseSchema.SessionTableSchema.SessionColumns.keyColumn.getName(),
        key);
    values.put(
        SessionDatabaseSchema.SessionTableSchema.SessionColumns.valueColumn.getName(),
        bytes);
    values.put(
        SessionDatabaseSchema.SessionTableSchema.SessionColumns.expiryColumn.getName(),
        expiration);
    try {
      // replaceOrThrow raises SQLException on failure instead of returning -1, and the catch below
      // turns that into the IOException the interface declares.
      Preconditions.checkNotNull(dbHelper.get().getDatabase()).replaceOrThrow(
          SessionDatabaseSchema.SessionTableSchema.NAME,
          null,
          values);
    } catch (SQLException exception) {
      throw new IOException("Database exception when inserting key: " + key, exception);
    }
  }

  @Override
  public byte[] read(final String key) throws IOException {
    // The criterion supplies both the selection SQL and its argument array, so the key is passed
    // as a query argument rather than built into the SQL text.
    final Criteria.Criterion byKey =
        SessionDatabaseSchema.SessionTableSchema.SessionColumns.keyColumn
            .equalTo(key);
    // Try-with-resources closes the cursor on the early return, on the null return and when an
    // exception is thrown.
    try (
        final Cursor cursor = Preconditions.checkNotNull(dbHelper.get().getDatabase()).query(
            SessionDatabaseSchema.SessionTableSchema.NAME,
            new String[] {SessionDatabaseSchema.SessionTableSchema.SessionColumns.valueColumn.getName()},
            byKey.toSql(),
            byKey.getArgs(),
            null,
            null,
            null)
    ) {
      // Only the first matching row is read, and any further rows with the same key are ignored.
      if (cursor.moveToNext()) {
        return SessionDatabaseSchema.SessionTableSchema.SessionColumns.valueColumn.readBlob(cursor);
      }
      // A missing key is reported as null rather than as an exception, so callers must check for
      // null.
      return null;
    } catch (SQLException exception) {
      throw new IOException("Database exception when querying key: " + key, exception);
    }
  }

  @Override
  public void delete(final String key) throws IOException {
    final Criteria.Criterion byKey =
        SessionDatabaseSchema.SessionTableSchema.SessionColumns.keyColumn
            .equalTo(key);
    try {
      // The count of deleted rows is ignored, so deleting a key that is not present completes
      // without error.
      Preconditions.checkNotNull(dbHelper.get().getDatabase()).delete(
          SessionDatabaseSchema.SessionTableSchema.NAME,
          byKey.toSql(),
          byKey.getArgs());
    } catch (SQLException exception) {
      throw new IOException("Database exception when deleting key: " + key, exception);
    }
  }
}
