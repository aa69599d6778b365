/*
 * Exposes whether the process auditor gate is enabled as an injectable Boolean, asking the
 * FEATURE_GATES binding about "services_process_auditor_gk" at call time.
 */
package com.facebook.oxygen.services.common.processauditor;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Ultralight;
import com.facebook.preloads.platform.support.gatekeeper.FeatureGates;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class ProcessAuditorGates {
  public static final Boolean provideProcessAuditorGkFlag(
      int unusedInstanceKey, InjectionContext unusedInjectionContext, Object unused) {
    return isProcessAuditorEnabled();
  }

  static Boolean isProcessAuditorEnabled() {
    // The provider result is cast to FeatureGates, so a binding of another type fails here with
    // ClassCastException.
    return ((FeatureGates) Ultralight.getProvider(BindingIds.FEATURE_GATES).get())
        .isEnabled("services_process_auditor_gk");
  }
}
