/*
 * Periodic job that copies the partner id into SharedPreferences under "partner_id_key" when the
 * services_partner_id_aa_gk gate is enabled. A null or empty partner id leaves the stored value
 * untouched, so the last non-empty id stays in place.
 */
package com.facebook.oxygen.services.partnerid;

import android.content.SharedPreferences;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.partner.PartnerIdProvider;
import com.facebook.preloads.platform.common.periodicwork.PeriodicWork;
import com.facebook.preloads.platform.common.util.text.StringFormatter;
import com.facebook.preloads.platform.support.gatekeeper.FeatureGates;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class PartnerIdFetcher implements PeriodicWork {
  private final InjectProvider<PartnerIdProvider> partnerIdProvider =
      InjectorRegistry.getProvider(BindingIds.PARTNER_ID_PROVIDER);
  private final InjectProvider<SharedPreferences> prefs =
      InjectorRegistry.getProvider(BindingIds.PARTNER_ID_SHARED_PREFERENCES);
  private final InjectProvider<FeatureGates> gatekeepers =
      Ultralight.getProvider(BindingIds.FEATURE_GATES);

  public static final PartnerIdFetcher create(
      int unusedId, InjectionContext unusedContext, Object unused) {
    return new PartnerIdFetcher();
  }

  @Override
  public void run() {
    // The gate is checked first; when it is disabled, the partner id provider is never queried.
    if (!gatekeepers.get().isEnabled("services_partner_id_aa_gk")) {
      return;
    }
    String partnerId = partnerIdProvider.get().getPartnerId();
    if (!StringFormatter.isNullOrEmpty((CharSequence) partnerId)) {
      SharedPreferences prefs = this.prefs.get();
      // apply() queues the write asynchronously and overwrites any previously stored id.
      prefs.edit().putString("partner_id_key", partnerId).apply();
    }
  }

  @Override
  public String getName() {
    // Name reported to the periodic work system; it differs from the class name.
    return "PeriodicPartnerIdFetcher";
  }
}
