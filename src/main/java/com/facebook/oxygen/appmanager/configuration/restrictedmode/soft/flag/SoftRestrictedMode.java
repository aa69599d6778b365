/*
 * A broadcast receiver that ignores every intent; SoftRestrictedModeFlag uses its component
 * enabled state as the soft restricted mode flag.
 */
package com.facebook.oxygen.appmanager.configuration.restrictedmode.soft.flag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public final class SoftRestrictedMode extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
