/*
 * Application class. It supplies the base class with its lifecycle, platform helper and crash
 * handler. When the base context is attached it starts Breakpad and enables ACRA native libraries,
 * using a record in shared preferences so that a failed load is not repeated on every start. The
 * flow is onBaseContextAttached, then shouldLoadBreakpad, then loadBreakpad. onCreate then
 * reflectively starts a method tracer when the services feature flag is on.
 */
package com.facebook.oxygen.services.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;

import com.facebook.acra.ACRA;
import com.facebook.common.build.BuildConstants;
import com.facebook.common.time.WallClock;
import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.component.lifecycle.ApplicationLifecycle;
import com.facebook.oxygen.common.component.lifecycle.BaseApplication;
import com.facebook.oxygen.common.apptype.AppTypeResolver;
import com.facebook.oxygen.services.common.preloadsbreakpad.PreloadsBreakpadWrapper;
import com.facebook.oxygen.services.flags.ServicesFeatureFlags;
import com.facebook.preloads.platform.common.helper.PlatformHelper;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/**
 * @see BaseApplication
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class FacebookServicesApplication extends BaseApplication {

    /**
     * One day, that is 86,400,000 ms.
     */
    private static final long breakpadRetryIntervalMillis = TimeUnit.DAYS.toMillis(1);

    @Override
    protected ApplicationLifecycle createLifecycle() {
        // Returns a new ServicesApplicationImpl on each call.
        return enforceSingleInstance();
    }

    @Override
    protected PlatformHelper createPlatformHelper() {
        return AppTypeResolver.INSTANCE.getAppType();
    }

    protected ServicesApplicationImpl enforceSingleInstance() {
        return new ServicesApplicationImpl(this);
    }

    @Override
    protected Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
        // Debug builds keep the base handler. Release builds use CrashHandler, which logs the
        // crash and then calls ensureLifecycleCreated().
        if (BuildConstants.isDebugBuild()) {

            return super.getUncaughtExceptionHandler();
        } else {

            return new CrashHandler(this);
        }
    }

    /**
     * Kills the current process, and calls System.exit with status 10 if execution continues past
     * killProcess.
     */
    void ensureLifecycleCreated() {
        Process.killProcess(Process.myPid());
        System.exit(10);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initErrorReporting();
    }

    @Override
    protected void onBaseContextAttached(Context context) {
        // Isolated processes neither read preferences nor load Breakpad.
        if (IsolatedProcessCheck.isIsolatedProcess()) {
            return;
        }
        // Any Throwable is logged and swallowed, so application startup continues even if the
        // preference access or the load fails.
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean shouldLoadBreakpad = shouldLoadBreakpad(sharedPreferences);
            if (shouldLoadBreakpad) {
                loadBreakpad(sharedPreferences);
            }
        } catch (Throwable tr) {
            DebugLog.e(
               "FacebookServicesApplication",
               "Failed while trying to load breakpad and acra. Ignoring.",
               tr
            );
        }
    }

    private boolean shouldLoadBreakpad(SharedPreferences sharedPreferences) {
        // The fallback is true, so a fresh install with no record attempts the load.
        if (sharedPreferences.getBoolean("/breakpad/was_last_breakpad_loaded", true)) {
            // Last breakpad load was successful.
            return true;
        }
        // Retry a failed load only after a gatekeeper sync newer than a day past the last attempt.
        long gkSyncTimestamp = sharedPreferences.getLong("/breakpad/gk_sync_timestamp", -1);
        long lastLoadAttemptTimestamp = sharedPreferences.getLong("/breakpad/last_breakpad_load_attempt_timestamp", -1);
        // Example: an attempt at time T followed by a gatekeeper sync at T+12h gives T+12h >
        // T+24h, which is false, so there is no retry. A sync at T+25h is true, so the load is
        // retried. With both keys missing, -1 > -1+86,400,000 is false.
        return gkSyncTimestamp > lastLoadAttemptTimestamp + breakpadRetryIntervalMillis;
    }

    private void loadBreakpad(SharedPreferences sharedPreferences) {
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        // The failure marker and the attempt time are committed synchronously before starting. If
        // the native start crashes the process, the next launch therefore sees a failed load.
        prefEditor.putBoolean("/breakpad/was_last_breakpad_loaded", false);
        prefEditor.putLong("/breakpad/last_breakpad_load_attempt_timestamp", WallClock.getInstance().now());
        prefEditor.commit();
        try {
            PreloadsBreakpadWrapper.start(this);
            ACRA.safeToLoadNativeLibraries();
        } catch (Throwable tr) {
            DebugLog.e(
               "FacebookServicesApplication",
               "Failed while loading breakpad and ACRA. Ignoring.",
               tr
            );
            // An early return leaves the flag at false, so retries follow the one-day rule in
            // shouldLoadBreakpad.
            return;
        }
        prefEditor.putBoolean("/breakpad/was_last_breakpad_loaded", true);
        // Success is committed synchronously as well. The true flag makes every later start load
        // Breakpad again without checking timestamps.
        prefEditor.commit();
    }

    private void initErrorReporting() {
        // With the flag off, the tracer is never looked up.
        if (!ServicesFeatureFlags.isEnabled()) {
            return;
        }
        try {
            // Looked up by name through reflection, so the class need not be present. Any
            // exception from the lookup or the invocation is ignored.
            Class<?> methodTracerClass =
                    Class.forName("com.facebook.endtoend.methodtracer.MethodTracer");
            Method method =
                    methodTracerClass.getDeclaredMethod("startListeningIfTestEnvironment", Application.class);
            method.invoke(null, this);
        } catch (Exception e) {
            // ignored
        }
    }
}
