/*
 * Adapts the token lookup to NullableSupplier. Each getValue call re-reads the session's token, so
 * no value is held between calls.
 */
package com.facebook.preloads.platform.common.dogfooder;

import com.facebook.inject.NullableSupplier;
import com.facebook.preloads.platform.common.secret.Secret;

class AccessTokenProvider extends NullableSupplier<Secret> {

  @Override
  public Secret getValue() {
    return getAccessToken();
  }

  public Secret getAccessToken() {
    return AccessTokenFactory.getToken();
  }
}
