package com.facebook.oxygen.services.fbns;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
/**
 * Provides the gateway type, either MQTT or DGW.
 */
public interface GatewayProvider {
  public GatewayType getGatewayType();
}
