/*
 * Runs as a background initializer and records two system property values in shared preferences:
 * the vbmeta digest first, then the cust virtual partition. Each value is written only while its
 * stored value is empty, so the first non-empty reading sticks across runs. Reads return an empty
 * string below API 26 or when the property read fails; those failures go to the error reporter.
 */
package com.facebook.oxygen.appmanager.factorysettings;

import android.content.SharedPreferences;
import android.os.Build;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.di.BindingIds;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;
import com.facebook.oxygen.common.init.BackgroundInitializer;
import com.facebook.preloads.platform.common.text.util.StringFormatter;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class DeviceComplianceRecorder implements BackgroundInitializer {
    private final InjectProvider<ErrorReporter> errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
    private final InjectProvider<SharedPreferences> preferences = InjectorRegistry.getProvider(BindingIds.SHARED_PREFERENCES);
    private final InjectProvider<SystemPropertiesReader> systemPropertiesProvider = Ultralight.getProvider(BindingIds.SYSTEM_PROPERTIES_READER);

    public static final DeviceComplianceRecorder create(int id, InjectionContext injectionContext, Object argument) {
        return new DeviceComplianceRecorder();
    }

    @Override
    public void initialize() {
        storeVbmetaDigest();
        storeCustPartition();
    }

    // Records the first value seen; later runs keep it.
    private void storeCustPartition() {
        // An empty stored value means not yet recorded. A run that stored "" on an older API or
        // after a failure is therefore retried on the next initialize.
        if (StringFormatter.isEmpty((CharSequence) getStoredCustPartition())) {
            preferences.get().edit().putString("/cust/initial", readCustVirtualPartition()).apply();
        }
    }

    private void storeVbmetaDigest() {
        if (StringFormatter.isEmpty((CharSequence) getStoredVbmetaDigest())) {
            preferences.get().edit().putString("/vbmeta/initial", readVbmetaDigest()).apply();
        }
    }

    private String readVbmetaDigest() {
        // Below API 26 (Android O) nothing is read, and the empty result leaves the slot open for
        // later runs.
        if (Build.VERSION.SDK_INT < 26) {
            return "";
        }
        try {
            return this.systemPropertiesProvider.get().get("ro.boot.vbmeta.digest", (String) null);
        } catch (Exception e) {
            this.errorReporter.get().report("DeviceComplianceFAILED_GETTING_VBMETA", e);
            return "";
        }
    }

    private String readCustVirtualPartition() {
        String cust = "persist.sys.miui.virtualpartition.cust.uncrypt";
        if (Build.VERSION.SDK_INT < 26) {
            return "";
        }
        try {
            // This catch takes any Throwable, while the vbmeta reader catches only Exception.
            return this.systemPropertiesProvider.get().get(cust, (String) null);
        } catch (Throwable e) {
            this.errorReporter.get().report("DeviceComplianceFAILED_GETTING_CUST", e);
            return "";
        }
    }

    private String getStoredVbmetaDigest() {
        return this.preferences.get().getString("/vbmeta/initial", "");
    }

    private String getStoredCustPartition() {
        return this.preferences.get().getString("/cust/initial", "");
    }
}
