package com.facebook.oxygen.services.fbns;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
/**
 * The types of available gateways for FBNS.
 */
public enum GatewayType {
  /**
   * PreloadedFbnsService also falls back to the MQTT delegate when no provider is bound.
   */
  MQTT,
  DGW
}
