/*
 * Declares the gatekeepers this module contributes: a single gatekeeper named by
 * FetcherGatekeeperNames and constructed with false as its second argument. get() returns the same
 * list as getGatekeepers, and each call builds a new immutable list.
 */
package com.facebook.oxygen.services.qe;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.preloads.platform.support.gatekeeper.GatekeeperProvider;
import com.facebook.preloads.platform.support.gatekeeper.Gatekeeper;
import com.google.common.collect.ImmutableList;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class QeFetcherGatekeepers implements GatekeeperProvider {
  @Override
  public Object get() {
    return getGatekeepers();
  }

  public static final QeFetcherGatekeepers createInstance(
      int id, InjectionContext injectionContext, Object extra) {
    return new QeFetcherGatekeepers();
  }

  @Override
  public ImmutableList<Gatekeeper> getGatekeepers() {
    return ImmutableList.of(
        new Gatekeeper(FetcherGatekeeperNames.getFetcherGatekeeperName(), false));
  }
}
