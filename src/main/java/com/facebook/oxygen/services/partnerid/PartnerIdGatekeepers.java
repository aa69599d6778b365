/*
 * Supplies the single gatekeeper services_partner_id_aa_gk, which PartnerIdFetcher checks before
 * storing the partner id. get() returns the same list as getGatekeepers().
 */
package com.facebook.oxygen.services.partnerid;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.preloads.platform.support.gatekeeper.Gatekeeper;
import com.facebook.preloads.platform.support.gatekeeper.GatekeeperProvider;
import com.google.common.collect.ImmutableList;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class PartnerIdGatekeepers implements GatekeeperProvider {
  @Override
  public Object get() {
    return getGatekeepers();
  }

  public static final PartnerIdGatekeepers create(
      int unusedId, InjectionContext unusedContext, Object unused) {
    return new PartnerIdGatekeepers();
  }

  @Override
  public ImmutableList<Gatekeeper> getGatekeepers() {
    // Builds a new one-element list on every call, passing false unchanged to the Gatekeeper
    // constructor.
    return ImmutableList.of(new Gatekeeper("services_partner_id_aa_gk", false));
  }
}
