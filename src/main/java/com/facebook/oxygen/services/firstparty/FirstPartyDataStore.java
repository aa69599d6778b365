/*
 * Reads the first-party intent list as a JSON string from the QE parameter provider under
 * FIRST_PARTY_INTENTS, with "[]" supplied as the default value.
 */
package com.facebook.oxygen.services.firstparty;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Ultralight;
import com.facebook.qe.api.QeParamProvider;
import com.facebook.qe.params.QeParamKeys;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class FirstPartyDataStore {
  private final InjectProvider<QeParamProvider> qeClient =
      Ultralight.getProvider(BindingIds.QE_PARAM_PROVIDER);

  public static final FirstPartyDataStore create(
      int unusedId, InjectionContext unusedContext, Object unused) {
    return new FirstPartyDataStore();
  }

  /**
   * tryResync is passed as 1 or 0 in the second argument, and the first argument is fixed at 0.
   */
  public String getIntentData(boolean tryResync) {
    return this.qeClient
        .get()
        .getStringForKey(
            0, tryResync ? 1 : 0, QeParamKeys.FIRST_PARTY_INTENTS, "[]");
  }
}
