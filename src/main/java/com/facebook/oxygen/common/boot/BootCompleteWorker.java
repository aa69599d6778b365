/*
 * Runs every registered BootListener once per boot, off the broadcast path. OnBootCompleteReceiver
 * calls triggerBoot, which enqueues an empty Intent on the job queue, and the queue later calls
 * doWork. doWork walks the union of the two injected listener sets in one pass, so a crash in one
 * listener is logged and reported and the rest still run. Factory registers the worker under the
 * same binding and worker id.
 */
package com.facebook.oxygen.common.boot;

import com.google.common.collect.Sets;
import android.content.Intent;

import com.facebook.debug.logging.DebugLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.reporter.ErrorReporter3;
import com.facebook.oxygen.common.jobqueue.JobWorker;
import com.facebook.oxygen.common.jobqueue.WorkerInfo;

import java.util.Set;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class BootCompleteWorker extends JobWorker {
  public static final BootCompleteWorker provide(
      int $i, InjectionContext $ic, Object $injector) {
    return new BootCompleteWorker();
  }

  /**
   * Sets.union is a view over both sets, so a listener bound in both runs only once.
   */
  private final Set<BootListener> listeners =
      Sets.union(
          Ultralight.getSet(BindingIds.BOOT_LISTENERS),
          InjectorRegistry.getSet(BindingIds.REGISTRY_BOOT_LISTENERS));
  private final InjectProvider<ErrorReporter3> errorReporter =
      InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);

  public static class Factory extends WorkerInfo {
    public static final Factory provide(
        int $i, InjectionContext $ic, Object $injector) {
      return new Factory();
    }

    public Factory() {
      super(Ultralight.getProvider(BindingIds.BOOT_COMPLETE_WORKER));
    }

    @Override
    public String getWorkerId() {
      // Same id string as the worker's own getWorkerId below.
      return "preloads.appmanager.common.boot.BootCompleteWorker";
    }
  }

  @Override
  protected String getWorkerId() {
    return "preloads.appmanager.common.boot.BootCompleteWorker";
  }

  /**
   * Intended to be called from the boot complete receiver.
   *
   * <p>Run the time-consuming part in the background.
   */
  void triggerBoot() {
    // The Intent carries no data, and doWork never reads it.
    enqueue(new Intent());
  }

  @Override
  protected void doWork(Intent intent) {
    DebugLog.log("BootCompleteWorker", "onExecuteWork()");
    // One-based position used only to number the log lines.
    int index = 1;
    for (BootListener listener : this.listeners) {
      String className = listener.getClass().getName();
      try {
        DebugLog.logFormat(
            "BootCompleteWorker", "onBootComplete(): #%d/started %s", index, className);
        listener.run();
        DebugLog.logFormat(
            "BootCompleteWorker", "onBootComplete(): #%d/complete %s", index, className);
      } catch (Throwable e) {
        DebugLog.logFormat(
            "BootCompleteWorker", "onBootComplete(): #%d/crashed %s", index, className);
        this.errorReporter.get().report("BootCompleteWorker_LISTENER_CRASHES", className, e);
      }
      ++index;
    }
  }
}
