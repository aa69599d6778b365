package com.facebook.oxygen.services.app;

import com.facebook.debug.logging.DebugLog;

/**
 * Handles Facebook Services crashes by logging them and killing the process.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {

    final FacebookServicesApplication application;

    CrashHandler(FacebookServicesApplication application) {
        this.application = application;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        DebugLog.e("CRASH", "Facebook Services crashed: %s", e);
        application.ensureLifecycleCreated();
    }
}
