package com.facebook.oxygen.common.component.lifecycle;

import android.app.Application;
import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.errorreporting.acra.AcraInitializer;
import com.facebook.oxygen.common.restrictedmode.RestrictedModeState;
import com.facebook.oxygen.common.restrictedmode.impl.RestrictedModeImpl.TosRestrictedModeDelegate;
import com.facebook.preloads.platform.common.helper.PlatformHelper;
import com.facebook.preloads.platform.common.mode.restricted.RestrictedMode;
import com.facebook.soloader.SoLoader;
import com.shared.app.context.AppContextProvider;

import java.io.IOException;

/**
 * Base Application object class that all OxygenPlatform components must use.
 *
 * <p>Singleton instance checks ensure that only one Application object is ever instantiated.
 *
 * <p>The two most important methods in this class are: - attachBaseContext(): Called first, sets up
 * restricted mode, error reporting and native libraries. - onCreate(): Called second, it delegates
 * to the ApplicationLike logic via onApplicationCreate().
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class BaseApplication extends Application {

  /**
   * This flag is static and never reset, so it counts instances across the whole process.
   */
  private static boolean instanceCreated;
  private ApplicationLifecycle lifecycle;
  private PlatformHelper platformHelper;

  private static synchronized void enforceSingleInstance() {
    if (instanceCreated) {
      throw new IllegalStateException(
          "Multiple instances of the Application object were created.");
    }
    instanceCreated = true;
  }

  protected BaseApplication() {
    super();
    // A second construction in the same process throws IllegalStateException.
    enforceSingleInstance();
  }

  /** Called before error reporting and native libraries are set up. */
  protected void onPreCreate() {}

  /** Called with the base context once native libraries are loaded. */
  protected void onBaseContextAttached(Context base) {}

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);

    // Store a static reference to this Application app context.
    AppContextProvider.initialize(this);

    // The restricted-mode handler and platform helper are set up before initErrorReporting() and
    // loadNativeLibraries(), which read restricted mode and the helper.
    setupRestrictedMode();
    setupPlatformHelper();

    onPreCreate();
    initErrorReporting();
    loadNativeLibraries();
    onBaseContextAttached(base);

    // The lifecycle is created early so it already exists in onCreate(). The synchronized null
    // check stops a second instance.
    ensureLifecycleCreated();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    ensureLifecycleCreated();
    lifecycle.onApplicationCreate();
  }

  private synchronized void ensureLifecycleCreated() {
    if (lifecycle == null) {
      lifecycle = createLifecycle();
    }
  }

  protected abstract ApplicationLifecycle createLifecycle();

  /** Setup the restricted mode state with a handler. */
  public void setupRestrictedMode() {
    RestrictedModeState.setHandler(new TosRestrictedModeDelegate());
  }

  protected abstract PlatformHelper createPlatformHelper();

  /**
   * Each call replaces both the field and the shared PlatformHelper instance.
   */
  public void setupPlatformHelper() {
    this.platformHelper = createPlatformHelper();
    PlatformHelper.setInstance(this.platformHelper);
  }

  public PlatformHelper getPlatformHelper() {
    // Created lazily when it has not been set up yet
    if (this.platformHelper == null) {
      setupPlatformHelper();
    }

    return this.platformHelper;
  }

  private void initErrorReporting() {
    if (RestrictedMode.isEnabled(this)) {
      // Don't need to initialize reporting for restricted mode.
      return;
    }
    // Outside restricted mode only. getPlatformHelper() builds the helper if it is still null.
    PlatformHelper helper = this.getPlatformHelper();
    AcraInitializer.initialize(
        this, helper.getReportingAppId(), helper.getReportingConfig(), this.getUncaughtExceptionHandler());
  }

  protected Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
    return Thread.getDefaultUncaughtExceptionHandler();
  }

  protected void loadNativeLibraries() {
    int flags = 0;
    loadNativeLibrariesWithFlags(flags);
  }

  /**
   * Restricted mode ORs 8 into the caller's flags. A load IOException is rethrown unchecked from
   * attachBaseContext().
   */
  protected void loadNativeLibrariesWithFlags(int flags) {
    if (RestrictedMode.isEnabled(this)) {
      // Extra SoLoader flag for restricted mode.
      flags |= 8;
    }

    try {
      SoLoader.init(this, flags);
    } catch (IOException e) {
      // The native libraries could not be loaded.
      throw new RuntimeException(e);
    }
  }
}
