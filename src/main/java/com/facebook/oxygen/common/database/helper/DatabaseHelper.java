/*
 * Forwards every constructor argument unchanged to BaseDatabaseHelper and adds no members.
 * Database creation, upgrade, opening and the UI-thread check all come from the parent.
 */
package com.facebook.oxygen.common.database.helper;

import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;
import com.facebook.oxygen.common.strictmode.UiThreadDatabaseChecker;
import com.google.common.collect.ImmutableList;

/** The name some helpers are written against; the same thing as {@link BaseDatabaseHelper}. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class DatabaseHelper extends BaseDatabaseHelper {
  public DatabaseHelper(
      Context context,
      UiThreadDatabaseChecker uiThreadDatabaseChecker,
      ErrorReporter errorReporter,
      ImmutableList<? extends DatabaseSchemaProvider> schemas,
      String databaseName) {
    // The argument order is context, checker, reporter, schemas, name, matching the parent
    // constructor.
    super(context, uiThreadDatabaseChecker, errorReporter, schemas, databaseName);
  }
}
