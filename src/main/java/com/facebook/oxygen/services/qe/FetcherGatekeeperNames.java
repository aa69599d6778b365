/*
 * Holds the name of the QE fetcher gatekeeper. It is exposed as an injector provider and also
 * through a static getter that QeFetcherGatekeepers and QeSyncManager call.
 */
package com.facebook.oxygen.services.qe;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class FetcherGatekeeperNames {

  public static final String provideFetcherGatekeeperName(
      int id, InjectionContext injectionContext, Object extra) {
    return getFetcherGatekeeperName();
  }

  static String getFetcherGatekeeperName() {
    return "services_qe_fetcher_gk";
  }
}
