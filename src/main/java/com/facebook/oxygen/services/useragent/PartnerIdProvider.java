/*
 * Supplies the stored partner id by delegating to UserAgentPrefs.getPartnerId on every getValue
 * call.
 */
package com.facebook.oxygen.services.useragent;

import com.facebook.inject.NullableSupplier;

class PartnerIdProvider extends NullableSupplier {
  @Override
  public Object getValue() {
    return getPartnerId();
  }

  public String getPartnerId() {
    return UserAgentPrefs.getPartnerId();
  }

}
