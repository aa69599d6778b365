/*
 * Lifecycle implementation for the application. On creation, outside isolated processes, it
 * fetches the restricted-mode controller and the error reporter from the injector. It then gives
 * the reporter to the native bridge for each restricted mode, and after that applies each mode.
 * The order is fixed: the reporters are registered before any mode is applied.
 */
package com.facebook.oxygen.services.app;

import android.app.Application;
import android.content.Context;

import com.facebook.debug.logging.DebugLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.component.lifecycle.AbstractApplicationLike;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;
import com.facebook.oxygen.common.restrictedmode.RestrictedModeController;
import com.facebook.oxygen.services.app.nativebridge.ServicesNativeBridge;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ServicesApplicationImpl extends AbstractApplicationLike {

    private final String TAG;

    private Context context;

    private ErrorReporter errorReporter;

    private RestrictedModeController restrictedModeController;

    public ServicesApplicationImpl(Application application) {
        super(application);
        TAG = "FacebookServicesApplicationImpl";
    }

    @Override
    public void onApplicationCreate() {
        super.onApplicationCreate();

        // Assigned before the isolated check, so context is set even in isolated processes.
        context = getApplication();

        if (IsolatedProcessCheck.isIsolatedProcess()) {
            DebugLog.d(TAG, "Not running FBNS Initializer on isolated process");
            return;
        }

        // In isolated processes these fields remain null because of the early return above.
        restrictedModeController = InjectorRegistry.getById(BindingIds.RESTRICTED_MODE_CONTROLLER);
        errorReporter = InjectorRegistry.getById(BindingIds.ERROR_REPORTER);

        reportProcessCreated();

        // If the native bridge returns an empty array, no mode is applied.
        final int[] restrictedModes = ServicesNativeBridge.getRestrictedModes();
        for (int mode : restrictedModes) {
            ServicesNativeBridge.applyRestrictedMode(mode, context, restrictedModeController);
        }
    }

    private void reportProcessCreated() {
        // Asks the native bridge for the mode list separately from onApplicationCreate, and sets
        // the same reporter for each returned mode.
        final int[] restrictedModes = ServicesNativeBridge.getRestrictedModes();
        for (int mode : restrictedModes) {
            ServicesNativeBridge.setErrorReporter(mode, errorReporter);
        }
    }
}
