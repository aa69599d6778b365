/*
 * Supplies the dogfooder access token through dependency injection. createProvider returns a
 * supplier that, on each request, looks up the DogfooderSession binding and returns its current
 * token, which may be null.
 */
package com.facebook.preloads.platform.common.dogfooder;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.NullableSupplier;
import com.facebook.inject.Ultralight;
import com.facebook.preloads.platform.common.secret.Secret;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class AccessTokenFactory {
  public static final NullableSupplier<Secret> createProvider(
      int callerToken, InjectionContext injectionContext, Object scope) {
    return new AccessTokenProvider();
  }

  static Secret getToken() {
    return ((DogfooderSession) Ultralight.get(BindingIds.DOGFOODER_SESSION)).getToken();
  }
}
