/*
 * Records one audit event per call, keyed by the current process's name, so calling it once at
 * each process start counts starts per process.
 */
package com.facebook.preloads.platform.common.tasks;

import com.facebook.common.process.ProcessInfo;
import com.facebook.di.BindingIds;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.util.processauditing.ProcessAuditor;
import com.facebook.preloads.platform.common.validation.PathValidator;

/** Counts each start of an app process in the audit log, under the process's name. */
public class ProcessReporter {
  private final InjectProvider<ProcessAuditor> processAuditor =
      InjectorRegistry.getProvider(BindingIds.PROCESS_AUDITOR);

  public static final ProcessReporter create(int id, InjectionContext context, Object opaque) {
    return new ProcessReporter();
  }

  /**
   * A process whose name can't be read is counted as "unknown_process"; characters a counter name
   * can't hold (the ':' of a sub-process) become '_'.
   */
  public void report() {
    String processName = ProcessInfo.getCurrent().getProcessName();
    // Each match of the invalid-character pattern of PathValidator becomes '_', so one process
    // always maps to the same counter name; the event is always "start" with the PROCESS_CREATED
    // counter type.
    processAuditor
        .get()
        .recordEvent(
            processName == null
                ? "unknown_process"
                : PathValidator.invalidCharPattern.matcher(processName).replaceAll("_"),
            "start",
            ProcessAuditor.CounterTypes.PROCESS_CREATED);
  }
}
