/*
 * An empty class whose only behavior is a factory method that gives the injection framework a new
 * instance.
 */
package com.facebook.oxygen.services.provider.factory;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class ProviderFactory {
  public static final ProviderFactory create(
      int i, InjectionContext o, Object o2) {
    return new ProviderFactory();
  }

  ProviderFactory() {
  }
}
