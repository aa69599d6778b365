/*
 * Builds DGW gateway providers for dependency injection by forwarding to a package-visible helper.
 */
package com.facebook.oxygen.services.fbns.dgw;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.oxygen.services.fbns.GatewayProvider;

/** Factory for the DGW gateway. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class DgwGatewayFactory {

  /** Gets the DGW gateway. */
  public static final GatewayProvider createGateway(
      int _ignored, InjectionContext context, Object module) {
    // The injection arguments are ignored.
    return createDefaultGateway();
  }

  static GatewayProvider createDefaultGateway() {
    // Each call returns a new gateway; nothing is cached.
    return new DgwGateway();
  }
}
