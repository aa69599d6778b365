/*
 * Wraps a possibly null provider as an optional value. Presence depends only on whether a provider
 * exists, and every orNull call asks the provider through get.
 */
package com.facebook.inject;

import com.google.common.base.InjectedOptionalBase;

/**
 * An optional binding: present when it has a provider, whose object is resolved only when the
 * value is first asked for.
 */
public class UltralightOptional<T> extends InjectedOptionalBase<T> {

  private final /* Nullable */ InjectProvider<T> provider;

  public UltralightOptional(/* Nullable */ InjectProvider<T> provider) {
    this.provider = provider;
  }

  @Override
  public boolean isPresent() {
    return provider != null;
  }

  @Override
  public /* Nullable */ T orNull() {
    return provider == null ? null : provider.get();
  }
}
