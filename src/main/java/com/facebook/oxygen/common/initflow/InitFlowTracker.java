/*
 * Records clock readings as init, phases and tasks start and finish, and writes each event as a
 * DebugLog line with its offset from init start and from the current phase start. All three
 * observer interfaces feed four private helpers, and the only difference between them is the phase
 * label "hipri" or "lopri". Calls are expected as onInitStarted, then for each phase its start
 * call, task start and complete pairs, and its complete call, then onInitComplete. Starting a
 * phase clears the task map, so task timings and the phase count only cover the current phase.
 */
package com.facebook.oxygen.common.initflow;

import com.facebook.common.time.Clock;
import com.facebook.debug.logging.DebugLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.init.BackgroundInitializer;
import com.facebook.oxygen.common.init.ForegroundInitializer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** Tracks a series of initialization phases and tasks and logs their timings. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class InitFlowTracker implements HighPriInitObserver, InitStateObserver, LowPriInitObserver {
  private static final String TAG = "OxpInitFlow";
  private static final String HIPRI_STR = "hipri";
  private static final String LOPRI_STR = "lopri";

  private final InjectProvider<Clock> clock = InjectorRegistry.getProvider(BindingIds.CLOCK);

  /**
   * Clock reading taken at onInitStarted. Until that runs it stays 0, so every offset computed
   * from it equals the raw clock value.
   */
  private final AtomicLong initStartTime = new AtomicLong();

  private final AtomicLong lastPhaseStartTime = new AtomicLong();

  /**
   * Start reading for each task object, keyed by the task itself. synchronizedMap makes each put,
   * get, clear and size call atomic on its own.
   */
  private final Map<Object, Long> taskStartTimes =
      Collections.synchronizedMap(new HashMap<Object, Long>());

  public static final InitFlowTracker create(
      int injectorId, InjectionContext injectionContext, Object toInject) {
    return new InitFlowTracker();
  }

  @Override
  public void startHighPriPhase() {
    startPhase(HIPRI_STR);
  }

  @Override
  public void startHighPriTask(ForegroundInitializer task) {
    startTask(HIPRI_STR, getTaskName(task), task);
  }

  @Override
  public void completeHighPriTask(ForegroundInitializer task) {
    completeTask(HIPRI_STR, getTaskName(task), task);
  }

  @Override
  public void completeHighPriPhase() {
    completePhase(HIPRI_STR);
  }

  @Override
  public void startLowPriPhase() {
    startPhase(LOPRI_STR);
  }

  @Override
  public void startLowPriTask(BackgroundInitializer task) {
    startTask(LOPRI_STR, getTaskName(task), task);
  }

  @Override
  public void completeLowPriTask(BackgroundInitializer task) {
    completeTask(LOPRI_STR, getTaskName(task), task);
  }

  @Override
  public void completeLowPriPhase() {
    completePhase(LOPRI_STR);
  }

  @Override
  public void onInitStarted() {
    initStartTime.set(clock.get().now());
    DebugLog.logFormat(TAG, "Δ %4dms | INIT STARTED.", 0);
  }

  @Override
  public void onInitComplete() {
    DebugLog.logFormat(TAG, "Δ %4dms | INIT COMPLETE.", clock.get().now() - initStartTime.get());
  }

  /**
   * Clearing first discards the previous phase's timings, so completing a task started before this
   * point logs Δ ??ms. Example: init at 1000 and phase start at 1250 logs "Δ  250ms | (hipri) Δ
   * 0ms |- PHASE hipri STARTED.".
   */
  private void startPhase(String phaseName) {
    taskStartTimes.clear();
    long now = clock.get().now();
    long sinceInitStart = now - initStartTime.get();
    lastPhaseStartTime.set(now);
    DebugLog.logFormat(
        TAG,
        "Δ %4dms | (%s) Δ %3dms |- PHASE %s STARTED.",
        sinceInitStart,
        phaseName,
        0,
        phaseName);
  }

  private void completePhase(String phaseName) {
    long now = clock.get().now();
    long sinceInitStart = now - initStartTime.get();
    long sinceLastStart = now - lastPhaseStartTime.get();
    // Counts the entries in taskStartTimes, which are the distinct tasks started since startPhase
    // cleared the map, so a task started twice counts once.
    int tasksCompleted = taskStartTimes.size();
    DebugLog.logFormat(
        TAG,
        "Δ %4dms | (%s) Δ %3dms |- PHASE %s COMPLETE, %d items initialized",
        sinceInitStart,
        phaseName,
        sinceLastStart,
        phaseName,
        tasksCompleted);
  }

  private void startTask(String phaseName, String taskID, Object task) {
    long now = clock.get().now();
    long sinceInitStart = now - initStartTime.get();
    long sinceLastStart = now - lastPhaseStartTime.get();
    // Keyed by the task object so completeTask can find it, and a second start of the same task
    // overwrites the earlier reading.
    taskStartTimes.put(task, clock.get().now());
    DebugLog.logFormat(
        TAG,
        "Δ %4dms | (%s) Δ %3dms |-- started  %s.",
        sinceInitStart,
        phaseName,
        sinceLastStart,
        taskID);
  }

  private void completeTask(String phaseName, String taskID, Object task) {
    long now = clock.get().now();
    long sinceInitStart = now - initStartTime.get();
    long sinceLastPhaseStart = now - lastPhaseStartTime.get();
    Long startTime = taskStartTimes.get(task);
    // Null when the task was never started, or was started before the current phase began and its
    // entry was cleared.
    if (startTime == null) {
      DebugLog.logFormat(
          TAG,
          "Δ %4dms | (%s) Δ %3dms |-- complete %s (Δ ??ms)",
          sinceInitStart,
          phaseName,
          sinceLastPhaseStart,
          taskID);
    } else {
      // Duration is measured from the task's own start reading. For example, start 1300 and now
      // 1345 logs (Δ 45ms).
      long taskCompleteTime = clock.get().now() - startTime;
      DebugLog.logFormat(
          TAG,
          "Δ %4dms | (%s) Δ %3dms |-- complete %s (Δ %dms)",
          sinceInitStart,
          phaseName,
          sinceLastPhaseStart,
          taskID,
          taskCompleteTime);
    }
  }

  /**
   * Uses the runtime class's simple name, so two tasks of one class share a label and an anonymous
   * class gives an empty one.
   */
  private String getTaskName(Object task) {
    return task.getClass().getSimpleName();
  }
}
