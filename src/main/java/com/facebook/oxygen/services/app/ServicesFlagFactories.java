/*
 * Binding factories for two Boolean build flags derived from BuildConstants.isDebugBuild().
 * createDebugFlag returns the isReleaseBuild() result and createReleaseFlag returns the
 * isDebugBuild() result, so the two values are always opposites.
 */
package com.facebook.oxygen.services.app;

import com.facebook.common.build.BuildConstants;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class ServicesFlagFactories {

    public static final Boolean createDebugFlag(
            int bindingId,
            InjectionContext injectionContext,
            Object configuration) {
        return isReleaseBuild();
    }

    public static final Boolean createReleaseFlag(
            int bindingId,
            InjectionContext injectionContext,
            Object configuration) {
        return isDebugBuild();
    }

    static Boolean isDebugBuild() {
        return BuildConstants.isDebugBuild();
    }

    static Boolean isReleaseBuild() {
        // Always the negation of isDebugBuild(), so exactly one of the two helpers returns true.
        return !BuildConstants.isDebugBuild();
    }
}
