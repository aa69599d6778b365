/*
 * Opens the session database by handing BaseDatabaseHelper the application context, the injected
 * database config and error reporter, a one-element list holding the session schema binding, and
 * the name "sessions". SessionSqlStore reaches the database through this helper.
 */
package com.facebook.oxygen.services.identity.feo2.storage;

import com.app.core.context.AppContextProvider;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.database.helper.BaseDatabaseHelper;
import com.google.common.collect.ImmutableList;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class SessionDatabaseHelper extends BaseDatabaseHelper {
  public static final SessionDatabaseHelper createInstance(
      int id, InjectionContext injectionContext, Object extra) {
    return new SessionDatabaseHelper();
  }

  public SessionDatabaseHelper() {
    // Every dependency is looked up during construction, so the database config, error reporter
    // and session schema bindings must all be registered before this helper is created.
    super(
        AppContextProvider.getAppContext(),
        InjectorRegistry.getById(BindingIds.DATABASE_CONFIG),
        InjectorRegistry.getById(BindingIds.ERROR_REPORTER),
        ImmutableList.of(Ultralight.get(BindingIds.SESSION_SCHEMA)),
        SessionDatabaseSchema.NAME);
  }
}
