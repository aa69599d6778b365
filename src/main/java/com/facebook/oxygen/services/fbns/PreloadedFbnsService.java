/*
 * Chooses which delegate class this delegating service runs. The DGW delegate is used only when an
 * injected GatewayProvider exists and reports a non-MQTT gateway; otherwise the MQTT delegate is
 * used.
 */
package com.facebook.oxygen.services.fbns;

import com.facebook.debug.logging.DebugLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.Ultralight;
import com.facebook.service.delegate.DelegatingService;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class PreloadedFbnsService extends DelegatingService {
  @Override
  protected String getDelegateClassName() {
    // Preset to the MQTT delegate, so this value is returned if the lookup below throws.
    String preloadedFbnsServiceDelegateClassName =
        "com.facebook.oxygen.services.fbns.PreloadedFbnsServiceDelegate";
    try {
      GatewayProvider dgwProvider =
          (GatewayProvider) Ultralight.get(BindingIds.GATEWAY_PROVIDER);
      // A missing provider counts as MQTT; GatewayType has only MQTT and DGW, so any other answer
      // selects the DGW delegate.
      if (dgwProvider == null || dgwProvider.getGatewayType() == GatewayType.MQTT) {
        preloadedFbnsServiceDelegateClassName =
            "com.facebook.oxygen.services.fbns.PreloadedFbnsServiceDelegate";
      } else {
        preloadedFbnsServiceDelegateClassName =
            "com.facebook.oxygen.services.fbns.dgw.PreloadedFbnsServiceDelegateV2";
      }
    } catch (Exception e) {
      // The exception is logged and swallowed, and the preset MQTT delegate name is returned.
      DebugLog.e(
          "PreloadedFbnsService",
          "Error while reading GK to choose the right delegate class for MQTT / DGW. Falling back"
              + " to MQTT delegate 'PreloadedFbnsServiceDelegate'",
          e);
    }
    return preloadedFbnsServiceDelegateClassName;
  }
}
