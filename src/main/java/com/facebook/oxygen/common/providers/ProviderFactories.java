/*
 * Factory methods in the DI create signature; each ignores id, context and arg and returns a new
 * ProcessExitReasonLogger or ProcessExitReasonReporter.
 */
package com.facebook.oxygen.common.providers;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

/** Class that exposes the factory methods used by Oxygen's DI. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class ProviderFactories {
  public static final ProcessExitReasonLogger createB(
      int id, InjectionContext context, Object arg) {
    return new ProcessExitReasonLogger();
  }

  public static final ProcessExitReasonReporter createC(
      int id, InjectionContext context, Object arg) {
    return new ProcessExitReasonReporter();
  }
}
