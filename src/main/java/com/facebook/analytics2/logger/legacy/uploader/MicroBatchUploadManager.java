package com.facebook.analytics2.logger.legacy.uploader;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;

import com.facebook.infer.annotation.Nullsafe;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * Schedules micro-batched uploads of logged events within the window given by their flush and drop
 * times, and listens for job completion broadcasts to schedule a catch-up upload when events were
 * logged to another file during an upload session.
 */
@Nullsafe(Nullsafe.Mode.RUNTIME)
public class MicroBatchUploadManager implements UploadListener<File> {

  /**
   * Tag for every debug line logged by this class.
   */
  private static final String TAG = "MicroBatchUploadManager";

  /**
   * Used both as the pending-action marker and as the job name, so a completion broadcast carrying
   * this action clears the logout marker.
   */
  private static final String USER_LOGOUT_JOB_NAME = "com.facebook.analytics2.logger.USER_LOGOUT";

  /* Config */
  private boolean catchUpEnabled;
  private final android.content.Context context;
  private final Class<? extends com.facebook.analytics2.logger.interfaces.UploadServiceType>
      eventClass;
  final UploadFileReader uploadConfig;
  private final com.facebook.analytics2.healthcounter.HealthCounter healthCounter;
  private final boolean isBatchable;
  private final long jobDelayMs;
  final int jobId;
  private UploadScheduler uploadScheduler;
  private final boolean useDirectReceiver;
  private boolean asyncReceive;
  private Executor receiveExecutor;
  private String pendingAction;
  private File currentLogFile;

  /* State */
  private ErrorListener pendingWindow;
  private File lastSessionFile;
  private File previousSessionFile;
  /**
   * Set only after an online upload-now dispatch returns normally. It gates the re-dispatch in
   * handleUploadNow.
   */
  private boolean uploadNowScheduled = false;
  /**
   * Long.MAX_VALUE means no upload is scheduled, so any window start compares as earlier and
   * triggers scheduling.
   */
  private long scheduledTimeMs;
  private boolean lastUploadTimeLoaded;

  private HandlerThread handlerThread;
  private JobCompletionReceiver jobCompletionReceiver;

  /** Whether the receiver for job results has been registered. */
  private boolean receiverRegistered;

  public MicroBatchUploadManager(
      android.content.Context context,
      int jobId,
      UploadFileReader uploaderConfig,
      Class<? extends com.facebook.analytics2.logger.interfaces.UploadServiceType> eventClass,
      boolean isBatchable,
      long jobDelayMs,
      UploadScheduler uploadScheduler,
      boolean catchUpEnabled,
      boolean useDirectReceiver,
      com.facebook.analytics2.healthcounter.HealthCounter healthCounter,
      boolean asyncReceive,
      Executor receiveExecutor) {
    this.context = context;
    this.jobId = jobId;
    this.uploadConfig = uploaderConfig;
    this.eventClass = eventClass;
    // Starts at Long.MAX_VALUE so the first window on the cached path always schedules.
    resetScheduledTime();
    this.isBatchable = isBatchable;
    this.jobDelayMs = jobDelayMs;
    this.uploadScheduler = uploadScheduler;
    this.catchUpEnabled = catchUpEnabled;
    this.useDirectReceiver = useDirectReceiver;
    this.healthCounter = healthCounter;
    this.asyncReceive = asyncReceive;
    this.receiveExecutor = receiveExecutor;
  }

  /**
   * Null-tolerant file ordering: null sorts before any file, two nulls are equal, otherwise the
   * order of {@link File#compareTo(File)}.
   */
  private static int compareFiles(File a, File b) {
    // For example, compareFiles(f, null) is 1, so any recorded session file counts as newer when
    // the uploaded file is null.
    if (b == null) {
      return a == null ? 0 : 1;
    }

    if (a == null) {
      return -1;
    }

    return a.compareTo(b);
  }

  @Override
  public void onSessionStarted() {
    com.facebook.infer.annotation.Assertions.assertNotNull(pendingWindow);
    // Passing the pending window keeps it unchanged. The call mainly records the current log file
    // as the session file.
    setSessionStartWindow(pendingWindow);
    scheduleIfIdle(pendingWindow);
  }

  @Override
  public void onEventLogged(com.facebook.analytics2.fabric.handler.EventRecord event) {
    // The window runs from the event's flush time to its drop time.
    ErrorListener eventWindow = new ErrorListener(event.getFlushTimeMs(), event.getDropTimeMs());
    setSessionStartWindow(eventWindow);
    scheduleIfIdle(eventWindow);
  }

  @Override
  public void onEventsLogged(
      com.facebook.analytics2.fabric.handler.EventRecord[] events, int from, int end) {
    long minFlushTime = events[from].getFlushTimeMs();
    long minDropTime = events[from].getDropTimeMs();
    for (int i = from; i < end; i++) {
      minFlushTime = Math.min(minFlushTime, events[i].getFlushTimeMs());
      minDropTime = Math.min(minDropTime, events[i].getDropTimeMs());
    }
    // The window starts at the smallest flush time and ends at the smallest drop time of the
    // events read.
    ErrorListener eventWindow = new ErrorListener(minFlushTime, minDropTime);
    setSessionStartWindow(eventWindow);
    scheduleIfIdle(eventWindow);
  }

  @Override
  public void onSessionEnded() {
    com.facebook.infer.annotation.Assertions.assertNotNull(pendingWindow);
    setSessionEndWindow(pendingWindow);
    scheduleIfIdle(pendingWindow);
  }

  private synchronized void scheduleIfIdle(ErrorListener window) {

    // Lazy setup for the receiver.
    ensureReceiverRegistered();

    // Cases:
    // (1) There is a pending action (i.e. an upload has been initiated, or is pending). Do nothing.
    // (2) The window starts after the next upload time; an upload is already scheduled. Do
    // nothing.
    if (pendingAction == null && getNextUploadTime() > window.startMs) {
      // Example: with an upload cached at 5000, a window starting at 7000 schedules nothing, while
      // one starting at 3000 reschedules.
      scheduleUploadInWindow(window.startMs, window.endMs);
    }
  }

  /** Dispatches the upload-now job again when its completion is reported and batches are left. */
  private synchronized void handleUploadNow(String action) {
    // The action is re-dispatched only after an online uploadNow. Offline dispatches never set the
    // flag.
    if (uploadNowScheduled && "com.facebook.analytics2.logger.UPLOAD_NOW".equals(action)) {
      UploadJobDispatcher.getInstance().dispatch(context, this.isBatchable);
    }
  }

  private synchronized void setSessionStartWindow(ErrorListener window) {
    // Track the current log file so we can determine when a new log file has been written
    lastSessionFile = currentLogFile;
    keepEarlierWindow(window);
  }

  private synchronized void setSessionEndWindow(ErrorListener window) {
    // Remember the current file for catch-up scheduling
    previousSessionFile = currentLogFile;
    keepEarlierWindow(window);
  }

  private synchronized void keepEarlierWindow(ErrorListener window) {
    // Replaces the pending window if the given one starts earlier.
    if (pendingWindow == null || window.startMs < pendingWindow.startMs) {
      pendingWindow = window;
    }
  }

  @SuppressLint("BadMethodUse-java.lang.Thread.start")
  private synchronized void ensureReceiverRegistered() {
    if (!receiverRegistered) {
      com.facebook.analytics2.logger.interfaces.UploadServiceType service =
          UploadServiceLocator.getInstance(context).getService(eventClass.getName());
      int toPriority = PriorityMapper.toPriority(uploadConfig.getPriority());

      jobCompletionReceiver = new JobCompletionReceiver();
      // The thread gets the priority mapped from the upload config.
      handlerThread = service.createThread("JobRanReceiver", toPriority);

      if (useDirectReceiver) {
        // The receiver posts the work to the handler thread itself
        jobCompletionReceiver.attachToThread(handlerThread);
        JobCompletionRegistry.register(context, jobCompletionReceiver);
      } else {
        JobCompletionRegistry.register(context, jobCompletionReceiver, new Handler(handlerThread.getLooper()));
      }

      // Set last, so nothing is marked registered until setup has finished.
      receiverRegistered = true;
    }
  }

  public synchronized long getNextUploadTime() {
    if (this.uploadScheduler != null) {
      // An injected scheduler is queried on every call, and nothing is cached.
      return this.uploadScheduler.getNextUploadTime(jobId);
    } else {
      // Without an injected scheduler, read once from the shared one and cache the result.
      if (!lastUploadTimeLoaded) {
        // Read once. After that, scheduleUploadInWindow and resetScheduledTime keep the cached
        // value current.
        lastUploadTimeLoaded = true;
        scheduledTimeMs = UploadScheduler.getInstance(context).getNextUploadTime(jobId);
      }
      return scheduledTimeMs;
    }
  }

  private synchronized void scheduleUploadInWindow(long fromMs, long toMs) {
    // A (0, 0) window means the events must go out immediately.
    if (fromMs == 0 && toMs == 0) {
      com.facebook.debug.logging.DebugLog.verbose(
          TAG, "Scheduling immediate upload for %d", Integer.valueOf(jobId));
      uploadNow();
    } else {
      com.facebook.debug.logging.DebugLog.verbose(
          TAG, "Scheduling jobbId %d within interval (%d, %d)", Integer.valueOf(jobId), fromMs, toMs);
      if (this.uploadScheduler != null) {
        this.uploadScheduler.schedule(jobId, null, uploadConfig, fromMs, toMs);
      } else {
        UploadScheduler.getInstance(context).schedule(jobId, null, uploadConfig, fromMs, toMs);
      }
      // Records the window start so that later windows starting at or after it do not reschedule.
      scheduledTimeMs = fromMs;
    }
  }

  @Override
  public synchronized void onUploadRequested() {
    uploadNow();
  }

  /** Cancels any scheduled upload and dispatches an upload for immediate execution. */
  public synchronized void uploadNow() {

    // Cancel any existing upload task we may have
    UploadScheduler.getInstance(context).cancel(jobId);

    // Clear the schedule-time so that subsequent behavior knows there is no scheduled upload
    resetScheduledTime();

    // Set before dispatch so scheduleIfIdle stays idle until a non-retrying completion for this
    // action clears it.
    setPendingAction("com.facebook.analytics2.logger.UPLOAD_NOW");

    // Offline, the job goes only through the dispatcher, and uploadNowScheduled stays unchanged.
    if (!NetworkStateUtil.getInstance(context).isConnected()) {
      JobManager.JobConstraints constraints =
          new JobManager.JobConstraints(0L, 0L, "com.facebook.analytics2.logger.UPLOAD_NOW");
      UploadJobDispatcher.getInstance()
          .dispatch(
              context,
              "com.facebook.analytics2.logger.UPLOAD_NOW",
              uploadConfig,
              null,
              jobId,
              constraints);
    } else {
      try {
        UploadJobDispatcher.getInstance()
            .dispatch(
                context,
                "com.facebook.analytics2.logger.UPLOAD_NOW",
                uploadConfig,
                jobId,
                isBatchable,
                jobDelayMs);
        // Reached only if the dispatch above did not throw.
        uploadNowScheduled = true;
        JobManager.JobConstraints constraints =
            new JobManager.JobConstraints(0L, 0L, "com.facebook.analytics2.logger.UPLOAD_NOW");

        JobManager.getInstance(context)
            .enqueue(
                "com.facebook.analytics2.logger.UPLOAD_NOW",
                JobManager.JobRequest.create(
                    null,
                    null,
                    "com.facebook.analytics2.logger.UPLOAD_NOW",
                    uploadConfig,
                    jobId,
                    constraints,
                    context));
      } catch (IllegalArgumentException e) {
        // The pending action stays set when this is thrown.
        throw new RuntimeException(e);
      }
    }
  }

  private synchronized void resetScheduledTime() {
    scheduledTimeMs = Long.MAX_VALUE;
  }

  /** Set the current log file being written to */
  @Override
  public synchronized void setCurrentLogFile(File logFile) {
    currentLogFile = logFile;
  }

  @Override
  public synchronized void onUserLogout(String logoutUserId) {

    // Clear session state
    clearSessionState();

    // Cancel any existing upload task we may have
    UploadScheduler.getInstance(context).cancel(jobId);

    // Clear the schedule-time so that subsequent behavior knows there is no scheduled upload
    resetScheduledTime();

    setPendingAction(USER_LOGOUT_JOB_NAME);

    JobManager.JobPayload payload = new JobManager.JobPayload(logoutUserId);
    if (!NetworkStateUtil.getInstance(context).isConnected()) {
      UploadJobDispatcher.getInstance()
          .dispatch(
              context, USER_LOGOUT_JOB_NAME, uploadConfig, payload.getUserId(), jobId, null);
    } else {
      try {
        JobManager.getInstance(context)
            .enqueue(
                USER_LOGOUT_JOB_NAME,
                JobManager.JobRequest.create(
                    null,
                    payload.getUserId(),
                    USER_LOGOUT_JOB_NAME,
                    uploadConfig,
                    jobId,
                    null,
                    context));
      } catch (IllegalArgumentException e) {
        throw new RuntimeException(e);
      }
    }
  }

  private synchronized void setPendingAction(String intentMarker) {
    pendingAction = intentMarker;
  }

  private synchronized void clearPendingAction(String action) {
    // A completion for a different action leaves the marker alone. For example, an UPLOAD_NOW
    // result does not clear a pending logout.
    if (pendingAction != null && pendingAction.equals(action)) {
      pendingAction = null;
    }
  }

  private synchronized void scheduleCatchUp(File newLogFile) {

    if (catchUpEnabled) {
      // If a session file is newer than the file just uploaded, upload again to pick it up.
      if (compareFiles(previousSessionFile, newLogFile) > 0) {
        logCatchUp(newLogFile, previousSessionFile);
        onSessionEnded();
      } else if (compareFiles(lastSessionFile, newLogFile) > 0) {
        logCatchUp(newLogFile, lastSessionFile);
        onSessionStarted();
      }
    }
    // The session state is cleared whether or not a catch-up is scheduled.
    clearSessionState();
  }

  private void logCatchUp(File newLogFile, File mostRecentFile) {
    com.facebook.debug.logging.DebugLog.debug(
        TAG,
        "Events logged to %s during upload session ending with %s, catching up...",
        mostRecentFile,
        newLogFile);
  }

  private synchronized void clearSessionState() {
    previousSessionFile = null;
    lastSessionFile = null;
    pendingWindow = null;
  }

  private class JobCompletionReceiver extends BroadcastReceiver {

    /** Handler responsible for dispatching to an internal thread */
    private Handler handler;

    /**
     * Makes this receiver handle its intents on the given thread.
     *
     * @param thread The thread to handle job results on
     */
    public void attachToThread(HandlerThread thread) {
      handler = new Handler(thread.getLooper());
    }

    private boolean isOwnBroadcast(Context context, Intent intent) {
      // The token is read as a PendingIntent. Its creator package is reported by the system, not
      // by the sender.
      Parcelable authToken = intent.getParcelableExtra("uploader_service_broadcast_auth_token");
      if (authToken == null) {
        return false;
      }
      String creatorPackage = ((PendingIntent) authToken).getCreatorPackage();
      return context.getPackageName().equals(creatorPackage);
    }

    @Override
    public void onReceive(final android.content.Context context, final Intent intent) {
      if (asyncReceive) {
        // goAsync keeps the broadcast alive until finish is called after handling on the executor.
        BroadcastReceiver.PendingResult pendingResultOrNull = goAsync();
        receiveExecutor.execute(
            () -> {
              handleJobResult(context, intent);
              if (pendingResultOrNull != null) {
                pendingResultOrNull.finish();
              }
            });
      } else if (handler != null) {
        Runnable runnable =
            new Runnable() {
              @Override
              public void run() {
                handleJobResult(context, intent);
              }
            };

        handler.post(runnable);
      } else {
        // When registered with a Handler, this already runs on the handler thread.
        handleJobResult(context, intent);
      }
    }

    private void handleJobResult(android.content.Context context, final Intent intent) {
      if (intent == null) {
        return;
      }

      // Ignore broadcasts not created by this package.
      if (!isOwnBroadcast(context, intent)) {
        return;
      }

      JobCompletionRegistry.JobResult result = new JobCompletionRegistry.JobResult(intent.getExtras());
      // Completion broadcasts are shared by every manager, so results for other job ids are
      // ignored.
      if (result.jobId != jobId) {
        return;
      }

      com.facebook.debug.logging.DebugLog.debug(
          TAG,
          "Job completed with jobId=%d (retrying=%s) with action: %s",
          Integer.valueOf(result.jobId),
          String.valueOf(result.retrying),
          result.action);

      if (result.action != null) {
        // This runs even for retrying results: upload-now is dispatched again while batches are left.
        handleUploadNow(result.action);
        // While retrying, the marker stays set and no new upload is scheduled.
        if (!result.retrying) {
          clearPendingAction(result.action);
        }
      }

      if (!result.retrying) {
        if (result.action == null) {
          // A result with no action clears the schedule, so the next event schedules again.
          resetScheduledTime();
        }

        // If our current file is listed in the result, check whether a catch-up is needed.

        String sessionIdString = com.facebook.crudolib.session.SessionIdProvider.getCurrentSessionId();

        // The current session id is the key looked up among the uploaded log files. With no
        // session id, nothing is looked up.
        int currentFileIdx =
            (sessionIdString != null ? result.logFiles.indexOf(sessionIdString) : -1);
        if (currentFileIdx >= 0) {
          File currentFile = result.logFiles.fileAt(currentFileIdx);
          try {
            scheduleCatchUp(currentFile);
          } catch (NullPointerException ex) {
            // Only a null-pointer error with this exact message is logged and swallowed. Every
            // other one is rethrown.
            if (ex.getMessage() != null
                && ex.getMessage()
                    .contains(
                        "Attempt to invoke virtual method 'int"
                            + " com.android.server.job.controllers.JobStatus.getUid()' on a null"
                            + " object reference")) {
              // guard against a crash in android system server; we can ignore this
              com.facebook.debug.logging.DebugLog.e(
                  TAG, ex, "system error while performing catch-up scheduling");
            } else {
              throw ex;
            }
          }
        }
      }
    }
  }
}
