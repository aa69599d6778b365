/*
 * Starts a QE sync when the app's own package is updated, through the SelfUpdateListener callback.
 * The sync worker, the network exception manager and the error reporter are held as providers and
 * fetched only inside the callback, not in the constructor. A failure of the sync is caught inside
 * the callback rather than passed to its caller.
 */
package com.facebook.oxygen.common.qesync;

import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.di.BindingIds;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;
import com.facebook.oxygen.common.network.NetworkExceptionManager;
import com.facebook.oxygen.common.packages.selfupdate.SelfUpdateListener;

/**
 * Runs a QE sync when this package gets updated.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class QePackageListener implements SelfUpdateListener {
  private final InjectProvider<QeSyncWorker> qeSync;
  private final InjectProvider<ErrorReporter> errorReporter;
  private final InjectProvider<NetworkExceptionManager> networkExceptionManager;

  public QePackageListener() {
    qeSync = Ultralight.getProvider(BindingIds.QE_SYNC_WORKER);
    errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
    networkExceptionManager = Ultralight.getProvider(BindingIds.NETWORK_EXCEPTION_MANAGER);
  }

  @Override
  public void onMyPackageUpdated() {
    DebugLog.info("OxpQePackageListener", "onMyPackageUpdated()");
    try {
      qeSync.get().sync();
    } catch (Throwable e) {
      // Report only failures that are not handled as network exceptions.
      if (!networkExceptionManager.get().handleNetworkException(e)) {
        errorReporter.get().report("QE_SYNC_FAILED", e);
      }
    }
  }

  public static final QePackageListener create(
      int unused, InjectionContext c, Object _ignore) {
    return new QePackageListener();
  }
}
