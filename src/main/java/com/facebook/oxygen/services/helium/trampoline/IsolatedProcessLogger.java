/*
 * Logs an OxygenHeliumStateSyncLog event each time it is told that the Helium state changed. The
 * event records the device model, SDK level, manufacturer, the expected services package name and
 * the old and new states. The logger factory and the build flavor come from injection providers
 * resolved in the constructor. No device fields are gathered and nothing is logged when the event
 * reports itself disabled.
 */
package com.facebook.oxygen.services.helium.trampoline;

import android.os.Build;

import com.facebook.analytics.structuredlogger.base.LoggerFactory;
import com.facebook.analytics.structuredlogger.events.OxygenHeliumStateSyncLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.helium.HeliumStateListener;
import com.facebook.oxygen.sdk.constants.PackageConstants;

/**
 * Logging of the commonly collected analytics for IsolatedProcess logger.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class IsolatedProcessLogger implements HeliumStateListener {

  private final InjectProvider<LoggerFactory> structuredLogger;
  private final InjectProvider<String> buildFlavor;

  public static final IsolatedProcessLogger create(
      int unused,
      com.facebook.inject.InjectionContext context,
      Object unused2) {
    return new IsolatedProcessLogger();
  }

  protected IsolatedProcessLogger() {
    this.structuredLogger = InjectorRegistry.getProvider(BindingIds.LOGGER_FACTORY);
    this.buildFlavor = InjectorRegistry.getProvider(BindingIds.BUILD_FLAVOR);
  }

  @Override
  public void onStateChanged(boolean oldState, boolean newState) {
    // A fresh event object is built from the injected LoggerFactory on every state change.
    OxygenHeliumStateSyncLog log = OxygenHeliumStateSyncLog.Factory.create(
        this.structuredLogger.get());
    if (log.isEnabled()) {
      // SDK_INT is widened to long and each boolean becomes 1L or 0L, so a change from false to
      // true logs previous state 0 and new state 1.
      log.setModel(Build.MODEL)
          .setOsVersion((long) Build.VERSION.SDK_INT)
          .setManufacturer(Build.MANUFACTURER)
          .setPreviousState(oldState ? 1L : 0L)
          .setNewState(newState ? 1L : 0L)
          .setAppName(PackageConstants.EXPECTED_SERVICES_PACKAGE)
          .setAppManagerDeviceId(this.buildFlavor.get())
          .log();
    }
  }
}
