/*
 * Runs the app's startup work once the Application is created. It quiets Guava finalizer logging,
 * installs the debug log implementation, and picks a minimum level by build type. In restricted
 * mode it stops there. Otherwise it stores the process name as crash-report custom data and makes
 * sure AppContextProvider is set. It then starts the AppInitializer's future, whose result goes to
 * InitCallback on the injected executor, and finally records a process-created event with the
 * ProcessAuditor. Any failure in that recording is sent to the soft error reporter instead of
 * escaping.
 */
package com.facebook.oxygen.common.component.lifecycle;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.acra.ErrorReporter;
import com.facebook.common.build.BuildInfo;
import com.facebook.common.process.ProcessInfo;
import com.facebook.debug.logging.DebugLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.FragmentContextSource;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.debug.logger.impl.OxpLogImpl;
import com.facebook.oxygen.common.errorreporting.acra.OxpAcraConfig;
import com.facebook.oxygen.common.errorreporting.soft.SoftErrorReporter;
import com.facebook.oxygen.common.init.AppInitializer;
import com.facebook.oxygen.common.util.processauditing.ProcessAuditor;
import com.facebook.preloads.platform.common.mode.restricted.RestrictedMode;
import com.google.common.util.concurrent.Futures;
import com.shared.app.context.AppContextProvider;

import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A base implementation of ApplicationLike to handle core initialization tasks.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class AbstractApplicationLike implements FragmentContextSource, ApplicationLifecycle {
  /**
   * Both this provider and the executor provider are only resolved with get() after the
   * restricted-mode check, so restricted processes never build the initializer.
   */
  private final InjectProvider<AppInitializer> configProvider =
      Ultralight.getProvider(BindingIds.APP_INITIALIZER);
  private final InjectProvider<Executor> executorProvider =
      Ultralight.getProvider(BindingIds.EXECUTOR);

  private final InjectProvider<SoftErrorReporter> crashReporterProvider =
      InjectorRegistry.getProvider(BindingIds.SOFT_ERROR_REPORTER);

  private final InjectProvider<ProcessAuditor> processAuditorProvider =
      InjectorRegistry.getProvider(BindingIds.PROCESS_AUDITOR);

  protected final Application application;

  @Override
  public Context getContext() {
    // Injected objects that ask for a context get the wrapped Application, not a shorter-lived
    // context.
    return getApplication();
  }

  public AbstractApplicationLike(Application application) {
    this.application = application;
  }

  public Application getApplication() {
    return application;
  }

  @SuppressLint({"CatchGeneralException", "ReflectionMethodUse"})
  private void reportProcessCreated() {
    // Exceptions from either the provider lookup or the record call are caught, so
    // onApplicationCreate always completes normally.
    try {
      processAuditorProvider
          .get()
          .recordEvent(
              "OxpAbstractApplicationLike", "onCreate", ProcessAuditor.CounterTypes.PROCESS_CREATED);
    } catch (Exception ex) {
      // catch and report an exception with ProcessAuditor to be safe. Any uncaught exception
      // here will crash the app
      try {
        // If the soft error report itself throws, the inner catch swallows it, so nothing leaves
        // this method.
        crashReporterProvider
            .get()
            .reportSoftError(
                "OxpAbstractApplicationLike_PROCESS_AUDITOR_CRASHED",
                this.getClass().getName(),
                ex);
      } catch (Exception ignored) {
        // ignore
      }
    }
  }

  @Override
  public void onApplicationCreate() {
    // Only let severe messages through from Guava
    Logger.getLogger(com.google.common.base.FinalizableReferenceQueue.class.getName()).setLevel(Level.SEVERE);
    // Logging is set up before the restricted-mode check, so restricted processes still get the
    // log implementation and level.
    setupLogging();

    // We're not doing anything more in the restricted mode.
    if (RestrictedMode.isEnabled(application)) {
      return;
    }

    reportProcessName(ProcessInfo.getCurrent());
    initNativeLibraries();

    // Kick off app initialization.
    Futures.addCallback(
        configProvider.get().start(),
        new InitCallback(this),
        executorProvider.get());

    // Runs right after the init future is only scheduled, so the event is recorded whether init
    // later succeeds or fails.
    reportProcessCreated();
  }

  private void setupLogging() {
    DebugLog.setLogImpl(new OxpLogImpl(application.getPackageName()));

    // Debug builds let DEBUG and higher through; other builds keep only WARN and higher.
    if (BuildInfo.isDebugBuild()) {
      DebugLog.setMinimumLogLevel(Log.DEBUG);
    } else {
      DebugLog.setMinimumLogLevel(Log.WARN);
    }
  }

  private static void reportProcessName(ProcessInfo processInfo) {
    String processName = processInfo.getProcessName();
    // TextUtils.isEmpty is true for both null and a zero-length name, so the crash field always
    // gets a non-empty value.
    if (TextUtils.isEmpty(processName)) {
      processName = "empty";
    }

    ErrorReporter.putCustomData(
        OxpAcraConfig.CustomFields.PROCESS_NAME_ON_START.getFieldName(), processName);
  }

  private void initNativeLibraries() {
    // Initialize AppContextProvider if it has not been set up yet.
    if (!AppContextProvider.isInitialized()) {
      // The guard keeps an earlier setup in place, such as the one
      // BaseApplication.attachBaseContext makes before the lifecycle exists.
      AppContextProvider.initialize(application);
    }
  }
}
