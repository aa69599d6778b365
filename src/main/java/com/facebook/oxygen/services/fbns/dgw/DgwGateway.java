/*
 * Supplies a stateless gateway provider whose only behaviour is to identify itself as the DGW
 * gateway type.
 */
package com.facebook.oxygen.services.fbns.dgw;

import com.facebook.oxygen.services.fbns.GatewayProvider;
import com.facebook.oxygen.services.fbns.GatewayType;

/** Gateway provider of the DGW gateway type. */
class DgwGateway implements GatewayProvider {
    /** Gets the gateway type, always DGW. */
    @Override
    public GatewayType getGatewayType() {
        return GatewayType.DGW;
    }
}
