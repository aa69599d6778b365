/*
 * Listens for the app's own package update and immediately asks the syncer to sync. A true result
 * is only logged. A false result is reported without an exception. IOException and JSONException
 * are logged and reported with the exception, and are not rethrown.
 */
package com.facebook.preloads.platform.support.mobileconfig;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.errorreporting.reporter.ErrorReporter;
import com.facebook.oxygen.common.packages.selfupdate.SelfUpdateListener;
import com.facebook.debug.logging.DebugLog;

import java.io.IOException;

import org.json.JSONException;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class MobileConfigUpgradeSync implements SelfUpdateListener {
    private final InjectProvider<ErrorReporter> errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
    private final InjectProvider<MobileConfigSyncer> store = InjectorRegistry.getProvider(BindingIds.MOBILE_CONFIG_SYNCER);

    public static final MobileConfigUpgradeSync createInstance(int unused, InjectionContext unused2, Object unused3) {
        return new MobileConfigUpgradeSync();
    }

    @Override
    public void onMyPackageUpdated() {
        DebugLog.debug("VersionUpgradeMobileConfigSync", "onMyPackageUpdated(): syncing MobileConfig from server");
        try {
            if (this.store.get().sync()) {
                DebugLog.debug("VersionUpgradeMobileConfigSync", "onMyPackageUpdated(): MobileConfig sync successful");
            } else {
                // A false return is reported under its own code, so it can be told apart from a
                // sync that threw.
                this.errorReporter.get().report("VersionUpgradeMobileConfigSync", "MC_SYNC_ON_UPGRADE_RETURNED_FALSE");
                DebugLog.error("VersionUpgradeMobileConfigSync", "onMyPackageUpdated(): MobileConfig sync returned false");
            }
        } catch (IOException | JSONException e) {
            DebugLog.error("VersionUpgradeMobileConfigSync", e, "onMyPackageUpdated(): MobileConfig sync failed");
            this.errorReporter.get().report("VersionUpgradeMobileConfigSync", "MC_SYNC_ON_UPGRADE_FAILED", e);
        }
    }
}
