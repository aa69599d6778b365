/*
 * Gathers the injection factory methods for the filter package; each one ignores its injection
 * arguments and returns a new instance. The method names differ from the types they return, so
 * match factories by return type.
 */
package com.facebook.oxygen.services.fbns.filter;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

/** Injection factory methods for the classes of this package. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class ServiceFactory {

  /** Creates a new {@link PushPackageFilter}. */
  public static final PushPackageFilter newPreferencesProvider(
      int _ignored, InjectionContext context, Object module) {
    // Despite its name, this returns a PushPackageFilter.
    return new PushPackageFilter();
  }

  /** Creates a new {@link PushPackageGate}. */
  public static final PushPackageGate newPreferences(
      int _ignored, InjectionContext context, Object module) {
    return new PushPackageGate();
  }

  /** Creates a new {@link RetryConfig}. */
  public static final RetryConfig newPackageFilter(
      int _ignored, InjectionContext context, Object module) {
    // This returns a RetryConfig, not a package filter.
    return new RetryConfig();
  }

  /** Creates a new {@link FeatureGate}. */
  public static final FeatureGate newFeatureGate(
      int _ignored, InjectionContext context, Object module) {
    return new FeatureGate();
  }

  /** Creates a new {@link JsonConfig}. */
  public static final JsonConfig newJsonConfig(
      int _ignored, InjectionContext context, Object module) {
    return new JsonConfig();
  }
}
