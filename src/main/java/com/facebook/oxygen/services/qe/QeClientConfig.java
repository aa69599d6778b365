/*
 * Reads the client name QE parameter from the injected QeParamProvider, passing "client_default"
 * as the fallback. The provider is resolved on each call, and QeSyncManager uses the result when
 * it logs a QE sync.
 */
package com.facebook.oxygen.services.qe;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Ultralight;
import com.facebook.qe.api.QeParamProvider;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class QeClientConfig {
  private final InjectProvider<QeParamProvider> qeClient =
      Ultralight.getProvider(BindingIds.QE_PARAM_PROVIDER);

  public static final QeClientConfig createInstance(
      int id, InjectionContext injectionContext, Object extra) {
    return new QeClientConfig();
  }

  public String getClientName() {
    return qeClient.get().getString(
        0,
        com.facebook.qe.params.QeParamKeys.CLIENT_NAME,
        "client_default");
  }
}
