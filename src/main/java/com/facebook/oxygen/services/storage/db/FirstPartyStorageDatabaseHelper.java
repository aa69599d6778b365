/*
 * Opens the first-party storage SQLite database. It passes the application context, a UI-thread
 * database checker, the error reporter, a list with the one storage schema and the name
 * "first_party_storage" to the shared database helper, which the DAO uses to get its writable
 * database.
 */
package com.facebook.oxygen.services.storage.db;

import com.app.common.context.AppContextProvider;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.database.helper.DatabaseHelper;
import com.facebook.oxygen.common.strictmode.UiThreadDatabaseChecker;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;
import com.google.common.collect.ImmutableList;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class FirstPartyStorageDatabaseHelper extends DatabaseHelper {

  public FirstPartyStorageDatabaseHelper() {
    super(
        AppContextProvider.getAppContext(),
        InjectorRegistry.getInstance(UiThreadDatabaseChecker.class),
        InjectorRegistry.getInstance(ErrorReporter.class),
        ImmutableList.of(Ultralight.get(FirstPartyStorageDatabaseSchema.class)),
        "first_party_storage");
  }
}
