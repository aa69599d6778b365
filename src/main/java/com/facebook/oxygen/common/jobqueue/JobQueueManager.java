package com.facebook.oxygen.common.jobqueue;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.app.base.context.AppContextProvider;
import com.facebook.debug.logging.DebugLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.debug.IntentLogger;
import com.facebook.oxygen.common.device.DeviceFlags;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;
import com.facebook.oxygen.common.jobschedulerid.JobSchedulerId;
import com.facebook.preloads.platform.common.util.text.StringFormatter;
import com.facebook.preloads.platform.common.version.VersionProvider;
import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Routes work to JobWorker implementations by worker id. enqueueWork wraps a worker intent and
 * hands it to JobQueueService. The service calls executeWork, which unwraps the intent and calls
 * the matching worker's doWork. Ids come from the injected WorkerInfo set and must be unique.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class JobQueueManager {
  private final Context context;
  private final Set<WorkerInfo> workers;
  private final InjectProvider<VersionProvider> versionProvider;
  private final InjectProvider<ErrorReporter> errorReporter;
  private final InjectProvider<IntentLogger> debugLogger;

  public static final JobQueueManager create(
      @SuppressWarnings("unused") final int ignored_unused,
      @SuppressWarnings("unused") final InjectionContext injectionContext,
      @SuppressWarnings("unused") final Object ignored_unused2) {
    return new JobQueueManager();
  }

  public JobQueueManager() {
    context = AppContextProvider.get();
    workers = Ultralight.getSet(BindingIds.JOB_WORKERS);
    this.versionProvider = InjectorRegistry.getProvider(BindingIds.VERSION_PROVIDER);
    this.errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
    this.debugLogger = InjectorRegistry.getProvider(BindingIds.INTENT_LOGGER);
  }

  /**
   * Executed by {@link JobQueueReceiver}.
   *
   * @param combinedIntent A combined intent that includes the JobWorker intent and a bundle with an
   *     auth token and the worker id. This code verifies that the token was created by our own uid
   *     before the work is enqueued into {@link JobQueueService}.
   */
  void enqueuePendingWork(final Intent combinedIntent) {
    if (DebugLog.isLoggable(Log.VERBOSE)) {
      debugLogger
          .get()
          .logIntent("JobQueueManager", combinedIntent, "enqueuePendingWork()");
    } else {
      DebugLog.debug("JobQueueManager", "enqueuePendingWork()");
    }

    // Each check below reports its own error key and drops the work. Nothing is enqueued unless
    // all checks pass.
    final Bundle bundle = combinedIntent.getParcelableExtra("pending_intent_bundle");
    if (bundle == null) {
      errorReporter.get().report("JobQueueManager_PENDING_WORK_BUNDLE_MISSING", "Bundle is null.");
      return;
    }
    PendingIntent token = bundle.getParcelable("auth_token");
    if (token == null) {
      errorReporter
          .get()
          .report("JobQueueManager_PENDING_WORK_AUTH_TOKEN_MISSING", "Auth token is null.");
      return;
    }
    // Validate that the token was created by our own uid.
    if (!(token.getCreatorUid() == Process.myUid())) {
      // getCreatorUid is the uid that created the PendingIntent, so a token made by any other app
      // fails here.
      final String format = "Token creator: %s, %d. Our uid: %d";
      final Object[] varargs =
          new Object[] {
            token.getCreatorPackage(), token.getCreatorUid(), Process.myUid(),
          };
      final String reason = StringFormatter.format(format, varargs);

      errorReporter.get().report("JobQueueManager_PENDING_WORK_AUTH_TOKEN_INVALID", reason);
      return;
    }

    final String workerId = bundle.getString("worker_id");
    if (Strings.isNullOrEmpty(workerId)) {
      errorReporter.get().report("JobQueueManager_MISSING_WORKER", "Null worker id.");
      return;
    }

    // Removing the bundle keeps the auth token and worker id out of the intent the worker
    // receives.
    combinedIntent.removeExtra("pending_intent_bundle");
    enqueueWork(workerId, combinedIntent);
  }

  /**
   * Find a worker to dispatch to, if found will send the intent work to {@link JobQueueService}
   * for dispatching.
   *
   * @param workerId the worker id mapping to the worker to execute work on.
   * @param workerIntent an intent for the worker to have.
   */
  void enqueueWork(final String workerId, final Intent workerIntent) {
    if (DebugLog.isLoggable(Log.VERBOSE)) {
      debugLogger
          .get()
          .logIntent(
              "JobQueueManager", workerIntent, "enqueueWork(): %s", workerId);
    } else {
      DebugLog.debug("JobQueueManager", "enqueueWork(): %s", workerId);
    }

    // The collision scan is gated on DeviceFlags. With it off, duplicate ids go unreported and the
    // first match in set order is used.
    if (DeviceFlags.isEnabled()) {
      checkWorkerIdCollisions();
    }

    // Only the WorkerInfo is looked up, so no worker is instantiated when work is enqueued.
    final WorkerInfo workerInfo = findWorkerInfo(workerId);
    // An unregistered id is only soft-reported, and the work is dropped.
    if (workerInfo == null) {
      errorReporter
          .get()
          .softReport("JobQueueManager_MISSING_WORKER", "Worker was not registered: " + workerId);

      return;
    }

    // Wrapping the worker's intent in another intent to send with the scheduled work.
    final Intent wrapperIntent = new Intent();
    // The worker id travels as the action and the worker intent as "work_intent". dispatchWork
    // reads both back, so the keys must stay in step.
    wrapperIntent.setAction(workerId);
    wrapperIntent.putExtra("work_intent", workerIntent);
    // Include the version of code that we originate work from.
    wrapperIntent.putExtra("origin_version_code", versionProvider.get().getVersionCode());
    try {
      // If the hand-off to JobQueueService fails, the failure is reported and the work is lost.
      JobIntentService.enqueueWork(context, JobQueueService.class, JobSchedulerId.JOB_QUEUE_DEFAULT.jobId(), wrapperIntent);
    } catch (Throwable t) {
      errorReporter.get().report("JobQueueManager_JOB_INTENT_FAILED", t);
    }
  }

  /**
   * Dispatch on the worker thread to the {@link JobWorker}
   *
   * @param workerIntent an intent wrapping the intent for the worker container information about
   *     the worker.
   */
  void executeWork(final Intent workerIntent) {
    // Catch-all, so a crashing worker is reported together with its intent and nothing propagates
    // to the service.
    try {
      dispatchWork(workerIntent);
    } catch (Throwable t) {
      errorReporter.get().report("JobQueueManager_CRASHED_WORKER", "Crashed when executing: " + workerIntent, t);
    }
  }

  private void dispatchWork(final Intent wrapperIntent) {
    // Null if the wrapper has no "work_intent"; the value is passed to doWork unchanged.
    final Intent workerIntent = wrapperIntent.getParcelableExtra("work_intent");
    final String workerId = wrapperIntent.getAction();
    final JobWorker worker = findWorker(workerId);
    // Here a missing worker gets a full report, not a soft one as in enqueueWork.
    if (worker == null) {
      errorReporter
          .get()
          .report("JobQueueManager_MISSING_WORKER", "Worker was not registered: " + workerId);

      return;
    }

    if (DebugLog.isLoggable(Log.VERBOSE)) {
      debugLogger
          .get()
          .logIntent(
              "JobQueueManager",
              workerIntent,
              "Dispatching work to %s (%s)",
              worker.getWorkerId(),
              worker.getClass());
    } else {
      DebugLog.debug(
          "JobQueueManager", "Dispatching work for %s", workerId);
    }

    worker.doWork(workerIntent);
  }

  /**
   * Linear scan that returns the first WorkerInfo with an equal id, or null. Two null ids compare
   * equal.
   */
  private WorkerInfo findWorkerInfo(final String workerId) {
    for (final WorkerInfo workerInfo : workers) {
      if (Objects.equals(workerInfo.getWorkerId(), workerId)) {
        return workerInfo;
      }
    }

    return null;
  }

  private JobWorker findWorker(final String workerId) {
    final WorkerInfo workerInfo = findWorkerInfo(workerId);
    if (workerInfo == null) {
      return null;
    }

    // The worker is fetched from the provider on every dispatch. A mismatched id is only
    // soft-reported and the worker is still used, so routing follows the WorkerInfo id.
    final JobWorker worker = workerInfo.getWorkerProvider().get();
    if (!Objects.equals(worker.getWorkerId(), workerInfo.getWorkerId())) {
      final String reason =
          StringFormatter.format(
              "Mismatch! Work info id: %s, worker id: %s, worker class: %s",
              workerInfo.getWorkerId(), worker.getWorkerId(), worker.getClass());

      errorReporter.get().softReport("JobQueueManager_WORKER_ID_MISMATCH", reason);
    }

    return worker;
  }

  // The same worker id must not be used by multiple workers, so report collisions with enough
  // info to resolve them.
  private void checkWorkerIdCollisions() {
    // Map for worker id to worker info to validate that worker ids do not conflict.
    final Map<String, WorkerInfo> workerMap = new HashMap<>();
    // The map keeps the first info seen per id. With ids x, y, x, x, two collisions are reported
    // for x, each naming the later worker's class and then the first one's.
    for (final WorkerInfo workerInfo : workers) {
      final WorkerInfo previous = workerMap.get(workerInfo.getWorkerId());
      if (previous != null) {
        final String reason =
            StringFormatter.format(
                "Two workers are using same worker id %s: [%s, %s]",
                workerInfo.getWorkerId(),
                workerInfo.getWorkerProvider().get().getClass().getName(),
                previous.getWorkerProvider().get().getClass().getName());

        errorReporter.get().softReport("JobQueueManager_WORKER_ID_COLLISION", reason);
      } else {
        workerMap.put(workerInfo.getWorkerId(), workerInfo);
      }
    }
  }
}
