/*
 * Builds a new, stateless instance through its create factory, ignoring all arguments.
 */
package com.facebook.oxygen.appmanager.configuration.restrictedmode.soft.injection;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

@Nullsafe(Nullsafe.Mode.LOCAL)
public final class SoftRestrictedModeInjector {
    public static final SoftRestrictedModeInjector create(int id, InjectionContext injectionContext, Object argument) {
        return new SoftRestrictedModeInjector();
    }
}
