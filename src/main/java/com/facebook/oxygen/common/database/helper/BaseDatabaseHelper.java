/*
 * Lets a list of schemas share one SQLite file. The helper's version is the sum of their versions,
 * and the create, upgrade and open callbacks fan out to every table of every schema in list order.
 * Every open goes through getWritableDatabase, which runs the UI-thread check first; getDatabase
 * wraps it and turns an SQLiteException into a report and a null result.
 */
package com.facebook.oxygen.common.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.database.schema.Table;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;
import com.facebook.oxygen.common.strictmode.UiThreadDatabaseChecker;
import com.google.common.collect.ImmutableList;

/**
 * Opens one database file made of the given schemas: creates their tables on first open, upgrades
 * them when a schema's version goes up, and checks every access against the UI thread.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {
  private static final String TAG = "BaseDatabaseHelper";

  private final UiThreadDatabaseChecker uiThreadDatabaseChecker;
  private final ErrorReporter errorReporter;
  private final ImmutableList<? extends DatabaseSchemaProvider> schemas;
  private final String databaseName;

  public BaseDatabaseHelper(
      Context context,
      UiThreadDatabaseChecker uiThreadDatabaseChecker,
      ErrorReporter errorReporter,
      ImmutableList<? extends DatabaseSchemaProvider> schemas,
      String databaseName) {
    // SQLiteOpenHelper rejects a version below 1, so at least one schema needs a positive version.
    // The null argument is the cursor factory.
    super(context, databaseName, null, sumOfVersions(schemas));
    this.uiThreadDatabaseChecker = uiThreadDatabaseChecker;
    this.errorReporter = errorReporter;
    this.schemas = schemas;
    this.databaseName = databaseName;
  }

  /** The file's version goes up whenever any of its schemas' versions does. */
  private static int sumOfVersions(ImmutableList<? extends DatabaseSchemaProvider> schemas) {
    // Example: schemas at versions 2 and 3 give 5. Raising the second to 4 gives 6, and the next
    // open calls onUpgrade(db, 5, 6).
    int version = 0;
    for (DatabaseSchemaProvider schema : schemas) {
      version += schema.getVersion();
    }
    return version;
  }

  /** The writable database, or null (reported) when it can't be opened. */
  @Nullable
  public SQLiteDatabase getDatabase() {
    try {
      return getWritableDatabase();
    } catch (SQLiteException e) {
      // Only SQLiteException is caught here. Other exceptions reach the caller.
      errorReporter.report(TAG, "Failed to open database " + databaseName, e);
      return null;
    }
  }

  @Override
  public SQLiteDatabase getWritableDatabase() {
    // Runs on every call, before the superclass opens the database or returns the one it already
    // holds.
    uiThreadDatabaseChecker.check();
    return super.getWritableDatabase();
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    for (DatabaseSchemaProvider schema : schemas) {
      for (Table table : schema.getTables()) {
        table.create(db);
      }
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    for (DatabaseSchemaProvider schema : schemas) {
      for (Table table : schema.getTables()) {
        // Every table receives the file's summed old and new versions, not its own schema's
        // versions, so it has to work out what changed from those totals.
        table.upgrade(db, oldVersion, newVersion);
      }
    }
  }

  @Override
  public void onOpen(SQLiteDatabase db) {
    for (DatabaseSchemaProvider schema : schemas) {
      for (Table table : schema.getTables()) {
        // SQLiteOpenHelper calls this on every open, after onCreate or onUpgrade when either one
        // ran.
        table.onOpen(db);
      }
    }
  }
}
