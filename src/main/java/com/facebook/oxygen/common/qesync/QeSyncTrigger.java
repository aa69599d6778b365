/*
 * refresh queues one QeSyncWorker.sync on the background executor and returns at once. A Throwable
 * from the sync goes first to NetworkExceptionManager. It is reported under QE_SYNC_FAILED only if
 * that manager does not handle it.
 */
package com.facebook.oxygen.common.qesync;

import com.facebook.di.BindingIds;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;
import com.facebook.oxygen.common.network.NetworkExceptionManager;

import java.util.concurrent.Executor;

/** Starts an experiment sync off the calling thread; failures are reported, not thrown. */
public class QeSyncTrigger {
  private final InjectProvider<QeSyncWorker> worker =
      Ultralight.getProvider(BindingIds.QE_SYNC_WORKER);
  private final InjectProvider<Executor> executor =
      Ultralight.getProvider(BindingIds.BACKGROUND_EXECUTOR);
  private final InjectProvider<ErrorReporter> errorReporter =
      InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
  private final InjectProvider<NetworkExceptionManager> networkExceptionManager =
      Ultralight.getProvider(BindingIds.NETWORK_EXCEPTION_MANAGER);

  public static final QeSyncTrigger create(int id, InjectionContext context, Object opaque) {
    return new QeSyncTrigger();
  }

  public void refresh() {
    // Each call queues its own sync; calls made while one runs are not merged.
    executor.get().execute(() -> {
      try {
        worker.get().sync();
      } catch (Throwable e) {
        if (!networkExceptionManager.get().handleNetworkException(e)) {
          errorReporter.get().report("QE_SYNC_FAILED", e);
        }
      }
    });
  }
}
