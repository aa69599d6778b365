/*
 * Reports whether soft restricted mode is on. Soft and full restricted mode exclude each other:
 * when a RestrictedModeState binding exists and is restricted, the answer is false. Otherwise the
 * answer comes from SoftRestrictedModeFlag.
 */
package com.facebook.oxygen.appmanager.configuration.restrictedmode.soft.check;

import android.content.Context;
import android.content.pm.PackageManager;

import com.base.app.context.AppContextProvider;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.di.BindingIds;
import com.facebook.oxygen.appmanager.configuration.restrictedmode.soft.flag.SoftRestrictedModeFlag;
import com.facebook.oxygen.common.restrictedmode.state.RestrictedModeState;
import com.google.common.base.Optional;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class SoftRestrictedModeChecker {
    private final Context context = AppContextProvider.getContext();
    private final InjectProvider<PackageManager> packageManagerProvider = InjectorRegistry.getProvider(BindingIds.PACKAGE_MANAGER);

    public static final SoftRestrictedModeChecker create(int id, InjectionContext injectionContext, Object argument) {
        return new SoftRestrictedModeChecker();
    }

    public boolean isSoftRestricted() {
        Optional<RestrictedModeState> maybeRestrictedModeState = Ultralight.getOptional(BindingIds.RESTRICTED_MODE_STATE);
        // A missing RestrictedModeState binding counts as not restricted, so control falls through
        // to the flag check.
        if (maybeRestrictedModeState.isPresent() && maybeRestrictedModeState.get().isRestricted()) {
            return false;
        }
        return SoftRestrictedModeFlag.isSoftRestrictedEnabled(this.context);
    }
}
