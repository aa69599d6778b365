/*
 * Supplies the UiThreadDatabaseChecker binding by looking up the registered implementation by its
 * id, so callers depend on the interface rather than the concrete class.
 */
package com.facebook.oxygen.common.strictmode;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.di.BindingIds;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;

/**
* Creator for: {@link UiThreadDatabaseChecker}
*/
@Nullsafe(Nullsafe.Mode.LOCAL)
public class UiThreadDatabaseCheckerProvider {

  public static final UiThreadDatabaseChecker provide(
      int id,
      InjectionContext injectionContext,
      Object qualifier) {
    return getChecker();
  }

  static UiThreadDatabaseChecker getChecker() {
    // The cast throws ClassCastException if the registry binds another class to this id.
    return (UiThreadDatabaseCheckerImpl)
        InjectorRegistry.getById(BindingIds.UI_THREAD_DATABASE_CHECKER_IMPL);
  }
}
