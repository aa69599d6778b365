/*
 * Adds nothing to EmptyInjectors; only its class differs, and only EmptyInjectors.getDefault
 * creates it.
 */
package com.facebook.inject;

/**
 * The empty injector Ultralight.get(int) resolves with when the caller names no injector; being
 * its own type keeps such lookups out of InjectionTracker.
 */
public class DefaultEmptyInjector extends EmptyInjectors {

  DefaultEmptyInjector(Component component) {
    super(component);
  }
}
