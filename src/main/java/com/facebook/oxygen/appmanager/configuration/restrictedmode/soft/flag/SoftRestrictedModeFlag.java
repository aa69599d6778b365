/*
 * Reads the soft restricted mode flag from the package manager's enabled setting for the
 * SoftRestrictedMode receiver, after ruling out full restricted mode.
 */
package com.facebook.oxygen.appmanager.configuration.restrictedmode.soft.flag;

import android.content.ComponentName;
import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.Ultralight;
import com.facebook.di.BindingIds;
import com.facebook.oxygen.common.restrictedmode.state.RestrictedModeState;
import com.google.common.base.Optional;

@Nullsafe(Nullsafe.Mode.LOCAL)
public final class SoftRestrictedModeFlag {
    public static boolean isSoftRestrictedEnabled(Context context) {
        Optional<RestrictedModeState> maybeRestrictedModeState = Ultralight.getOptional(BindingIds.RESTRICTED_MODE_STATE);
        boolean alreadyRestricted = maybeRestrictedModeState.isPresent() && maybeRestrictedModeState.get().isRestricted();
        if (alreadyRestricted) {
            return false;
        }
        ComponentName cn = new ComponentName(context, SoftRestrictedMode.class);
        // 1 is PackageManager.COMPONENT_ENABLED_STATE_ENABLED, so the default state (0) and an
        // explicitly disabled state both read as off. A null package manager also gives false.
        return context.getPackageManager() != null && context.getPackageManager().getComponentEnabledSetting(cn) == 1;
    }
}
