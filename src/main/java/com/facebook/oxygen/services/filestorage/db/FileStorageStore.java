/*
 * Builds the SQLite helper for file storage metadata. It passes BaseDatabaseHelper the app
 * context, the UI-thread database checker, the error reporter and a one-element list holding the
 * file storage schema provider, with file_storage as the last argument. FileStorageDb reaches it
 * through its injected provider and calls getDatabase() on it.
 */
package com.facebook.oxygen.services.filestorage.db;

import com.base.app.context.AppContextProvider;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.database.helper.BaseDatabaseHelper;
import com.facebook.oxygen.common.database.helper.DatabaseSchemaProvider;
import com.facebook.oxygen.common.strictmode.UiThreadDatabaseChecker;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;
import com.google.common.collect.ImmutableList;

/** Database helper for the file_storage metadata database. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class FileStorageStore extends BaseDatabaseHelper {

  /**
   * Injector factory that ignores its arguments and returns a new helper on each call.
   */
  public static final FileStorageStore create(int unused, InjectionContext context, Object obj) {
    return new FileStorageStore();
  }

  public FileStorageStore() {
    super(
        AppContextProvider.getAppContext(),
        (UiThreadDatabaseChecker) InjectorRegistry.getById(BindingIds.UI_THREAD_DATABASE_CHECKER),
        (ErrorReporter) InjectorRegistry.getById(BindingIds.ERROR_REPORTER),
        ImmutableList.of((DatabaseSchemaProvider) Ultralight.get(BindingIds.FILE_STORAGE_SCHEMA_PROVIDER)),
        "file_storage");
  }
}
