/*
 * Builds the restricted-mode change handler for injection. create ignores its arguments, and every
 * handler it returns is a new NoOpRestrictedModeHandler.
 */
package com.facebook.oxygen.common.restrictedmode.impl;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class RestrictedModeHandlerFactory {
  public static final RestrictedModeChangeHandler create(
      int unused, InjectionContext c, Object _ignore) {
    return createHandler();
  }

  static RestrictedModeChangeHandler createHandler() {
    return new NoOpRestrictedModeHandler();
  }
}
