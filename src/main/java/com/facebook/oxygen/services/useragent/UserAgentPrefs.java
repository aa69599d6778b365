/*
 * Provides the private services_user_agent SharedPreferences file and a PartnerIdProvider through
 * injection factories. getPartnerId reads the partner_id_key entry from the preferences bound
 * under USER_AGENT_PREFERENCES.
 */
package com.facebook.oxygen.services.useragent;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.app.context.AppContextProvider;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.NullableSupplier;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class UserAgentPrefs {

  public static final SharedPreferences createSharedPreferences(int unused,
      InjectionContext context, Object unused2) {
    return getUserAgentPrefs();
  }

  public static final NullableSupplier<String> createPartnerIdProvider(int unused,
      InjectionContext context, Object unused2) {
    // Each call returns a new supplier, which reads preferences only when asked for a value.
    return new PartnerIdProvider();
  }

  static SharedPreferences getUserAgentPrefs() {
    return AppContextProvider.getContext()
            .getSharedPreferences(
                    "services_user_agent",
                    Context.MODE_PRIVATE);
  }

  static String getPartnerId() {
    // When partner_id_key is absent, the literal string "null" is returned rather than a Java
    // null.
    return ((SharedPreferences) InjectorRegistry.getById(BindingIds.USER_AGENT_PREFERENCES))
            .getString("partner_id_key","null");
  }
}
